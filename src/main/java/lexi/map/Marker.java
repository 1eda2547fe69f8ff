package lexi.map;

import java.awt.Color;
import java.net.URL;
import java.util.Vector;

/*!
  \class Marker lexi/map/Marker.java "lexi/map/Marker.java"
*/

public class Marker
{
  public String desc = null;  /*!<short description */
  public Color color = null;  /*!<colour of the marker */
	public int   frequency;     /*!<frequency of the marker */
  public double xpos, ypos;   /*!<spatial position */
  public double longitude;    /*!<longitudinal position */
  public double latitude;     /*!<latitudinal position */
  public double moveX, moveY; /*!<movement direction */
  public URL    url = null;   /*!<url to a more extensive description */
  
  public boolean visible = true;  /*!<the marker is either visible or not */
  public boolean present = true;  /*!<the marker is either present or not present */
  
  /**
   * linkToNode and linkStrength are parallel: entry i of one belongs to entry i of the other.
   */
  public Vector linkToNode = new Vector();
  public Vector linkStrength = new Vector();
  public double connectiv = 0.0;
  
  int  theme;                           /*!<the theme this marker belongs to */

  double directLinkStrengthVector[];    /*!<contains the link strength of this marker to all other markers */
  double conceptSimilarityVector[];     /*!<contains the concept similarity of this marker to all other markers */
  
  /**
   * linkStrengthi needs at least as many entries as linkToNodei, holding Double and Integer
   * objects, or the loop throws.
   */
  public Marker(  String desc, double longitude, double latitude, 
                  URL    url,  Color  color, int frequency, 
                  Vector linkToNodei, Vector linkStrengthi, int theme ) 
  {
    this.longitude = longitude;
    this.latitude = latitude;
    xpos = longitude;
    ypos = latitude;
    this.desc = desc;
    this.url = url;
    this.color = color;
    this.frequency = frequency;
    visible = true;
    present = true;
    this.theme = theme;
    
    // A relation without a weight, as when the lists differ in length, is left out.
    for(int i=0; i<linkToNodei.size() && i<linkStrengthi.size(); i++)
    {
      Integer iI = (Integer) linkToNodei.elementAt(i);
      Double  dD = (Double) linkStrengthi.elementAt(i);
      connectiv += dD.doubleValue();
      // Inserting at index 0 reverses the order. Both vectors are reversed together, so the pairs
      // stay aligned.
      linkToNode.insertElementAt(iI, 0);
      linkStrength.insertElementAt(dD, 0);
    }
    // Sum of the link weights times frequency. Weights 0.5 and 0.25 with frequency 4 give 3.0.
    connectiv = connectiv*frequency;
  }
  
  /**
   * The link vectors and the similarity arrays are shared with the source marker, not copied, so
   * changing them affects both markers.
   */
  public Marker(Marker marker)
  {
    this.desc = marker.desc;
    this.color = marker.color;
    this.frequency = marker.frequency;
    this.visible = marker.visible;
    this.present = marker.present;
    this.xpos = marker.xpos;
		this.ypos = marker.ypos;
    this.longitude = marker.longitude;
    this.latitude = marker.latitude;
    this.moveX = marker.moveX;
    this.moveY = marker.moveY;
    this.url = marker.url;
    this.directLinkStrengthVector = marker.directLinkStrengthVector;
    this.conceptSimilarityVector = marker.conceptSimilarityVector;
    this.linkToNode = marker.linkToNode;
    this.linkStrength = marker.linkStrength;
    this.theme = marker.theme;
    this.connectiv = marker.connectiv;
  }
  
  public void randomise()
  {
    // Each coordinate is placed in [-1, 1).
    longitude = Math.random()*2-1;
    latitude = Math.random()*2-1;
    xpos = longitude;
    ypos = latitude;
  }
  
  public void printLocation()
  {
    System.out.println("x="+xpos+" y="+ypos+" scx="+longitude+" scy="+latitude);
  }
  
  /**
   * Overwrites longitude and latitude with screen coordinates. With xpos 0.5, offsetX 0.1 and
   * scale 100, longitude becomes 40.
   */
  public void calculateScreenPosition(double offsetX, double offsetY, double scale)
  {
    longitude = (xpos - offsetX) * scale;
    latitude  = (ypos - offsetY) * scale;
  }
  
  public void movePoint()
  {
    xpos += moveX;
    ypos += moveY;
  }

  public void setMovementDirection(double moveX, double moveY)
  {
    this.moveX = moveX;
    this.moveY = moveY;
  }
  
  public void setVisibility(boolean visible)
  {
    this.visible = visible;
  }

  public boolean getVisibility()
  {
    return visible;
  }
  
  public void setPresence(boolean present)
  {
    this.present = present;
  }
  
  public boolean getPresence() 
  { 
    return present; 
  }

  public void setConceptSimilarityVector(double vector[])
  {
    this.conceptSimilarityVector = vector;
  }
  
  public double[] getConceptSimilarityVector() { return this.conceptSimilarityVector; }

  public void setDirectLinkStrengthVector(double vector[])
  {
    this.directLinkStrengthVector = vector;
  }
  
  public double[] getDirectLinkStrengthVector() { return this.directLinkStrengthVector; }

  /**
   * Returns the first matching link. A missing link and a link of weight 0 both give 0.0.
   */
  public double getLinkStrength(int tocompare)
  {
    for( int i=0; i<linkToNode.size(); i++ )
    {
      int nrI = ((Integer)linkToNode.elementAt(i)).intValue();
      if( nrI == tocompare )
      {
        return ((Double)linkStrength.elementAt(i)).doubleValue();
      }
    }
    return 0.0;
  }
}
