/*
 * Reads marker records from a data file at a URL and turns them into a MarkerSet. Each record
 * yields two coordinates, a description with an optional link, an r:g:b:frequency string, and
 * parallel comma lists of related node numbers and weights. These are parsed into a local holder
 * and kept in a vector. Reading stops when the DataFileEnumeration throws IOException. Only then
 * are all coordinates scaled by the largest absolute value seen and converted into Markers.
 */
package lexi.map;

import java.awt.Color;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/*!
  \class MarkerCompiler lexi/map/MarkerCompiler.java "lexi/map/MarkerCompiler.java"
	\brief reads markers from a data file at a url

	file format:
	
	xxxx.0:dddd.0:text:color(rgb:frequency):relation-list:relation-strength-list
*/

public class MarkerCompiler implements MarkerProvider
{
  /**
   * The loop has no normal exit: the IOException handler finishes and returns the result, so code
   * placed after the loop would never run.
   */
  public MarkerSet get(URL url)
  {
		// Holds parsed records until the scale factor is known; that needs the extremes of every
		// record, so Markers cannot be built while reading.
		Vector tMarkerVec = new Vector();
		// adjustx and adjusty collect the largest absolute x and y, starting from 0; they are
		// reused below for each marker's scaled position.
		double  adjustx = 0.0;
    double  minx = 0.0;
    double  adjusty = 0.0;
    double  miny = 0.0;
    
    MarkerSet tMarkerSet = new MarkerSet();
    
    // data holder
    class Temp_Marker
    {
      final double x;
      final double y;
      final int    r;
      final int    g;
      final int    b;
			final int    frequency;
      final String tx;
      final URL    u;
      final Vector rel;
      final Vector relwt;
      final int theme;
      
      Temp_Marker(double x, double y, int r, int g, int b, int frequency, String tx, URL u, Vector rel, Vector relwt, int theme)
      {
        this.x    = x;
        this.y    = y;
        this.r    = r;
        this.g    = g;
        this.b    = b;
				this.frequency  = frequency;
        this.tx   = tx;
        this.u    = u;
        this.rel  = rel;
        this.relwt = relwt;
        this.theme = theme;
      }
    };
    
    try
    {
      DataFileEnumeration dfe = new DataFileEnumeration(url);
      
      // reading ends when the enumeration throws an IOException
      while(true)
      {
        String  tFullRelWtString;
        String  tFullRelString;
        
        String  descColour;
        String  tDescription;    
        URL     tURL = null;

        // the theme is not read from the file
        int     tTheme = -1;
        
        // temporary vectors for reading
        Vector  tRelVec   = new Vector();
        Vector  tRelWtVec = new Vector();
        
        // data
        double  tXPos;
        double  tYPos;
        int     tRed = 255;
        int     tGreen = 255;
        int     tBlue = 255;
				int     tFrequency = 1;
        
        // The first number of a record becomes the y coordinate and the second the x.
        tYPos = dfe.nextDouble();
        tXPos = dfe.nextDouble();
        tDescription = dfe.nextString();
				descColour = dfe.nextString();
        tFullRelString = dfe.nextString();
        tFullRelWtString = dfe.nextString();
        
				// extract colour and frequency
        {
          String  cString = descColour;
          
          int     startPos = 0;
          int     lastPos = -1;
          
          // Expects r:g:b:frequency, for example "255:0:0:3". Fields without a following colon
          // keep their defaults of 255 and frequency 1, as do a non-numeric field and those after
          // it.
          lastPos = cString.indexOf(":", startPos);
					
          try
          {
          if(lastPos != -1)
          {
            tRed = Integer.parseInt(cString.substring(startPos, lastPos));
            startPos = lastPos + 1;
            lastPos = cString.indexOf(":", startPos);
            
            if(lastPos != -1)
            {
              tGreen = Integer.parseInt(cString.substring(startPos, lastPos));
              startPos = lastPos + 1;
              lastPos = cString.indexOf(":", startPos);
              
              if(lastPos != -1)
              {
                tBlue = Integer.parseInt(cString.substring(startPos, lastPos));
                startPos = lastPos + 1;
                
								// the rest must be the frequency field
                tFrequency = Integer.parseInt(cString.substring(startPos));                
							}
            }
          }
          }
          catch(NumberFormatException e)
          {
          }
        }
        
        // A NumberFormatException in the relation list, as from the empty field in "3,,7",
        // abandons the rest of that list and skips the weight list entirely. Marker then pairs the
        // two lists only up to the shorter length, here zero.
        try
        {
          // extract relations to other nodes
          {
            String  cString = tFullRelString;
            int     startPos = 0;
            int     lastPos = -1;

            // For "3,7,9" this loop adds 3 and 7, and the element after the last comma, 9, is
            // added below. A list with no comma, such as "5", is parsed whole.
            while((lastPos = cString.indexOf(",", startPos)) != -1)
            {
              tRelVec.addElement(Integer.valueOf(cString.substring(startPos, lastPos)));
              startPos = lastPos + 1;
            }
            
            if((lastPos = cString.lastIndexOf(",")) != -1)
            {
              tRelVec.addElement(Integer.valueOf(cString.substring(lastPos + 1)));
            }
            else
            {
              tRelVec.addElement(Integer.valueOf(cString));
            }
          }
        
          // extract relation weights
          {
            String  cString = tFullRelWtString;    
            int     startPos = 0;
            int     lastPos;

            // Splits exactly like the relation list but produces Doubles; "0.5,1" gives 0.5 then
            // 1.0.
            while((lastPos = cString.indexOf(",", startPos)) != -1)
            {
              tRelWtVec.addElement(Double.valueOf(cString.substring(startPos, lastPos)));
              startPos = lastPos + 1;
            }
            
            if((lastPos = cString.lastIndexOf(",")) != -1)
            {
              tRelWtVec.addElement(Double.valueOf(cString.substring(lastPos + 1)));
            }
            else
            {
              tRelWtVec.addElement(Double.valueOf(cString));
            }
          }
        }
        catch(NumberFormatException e)
        {
        }

        // "text>>link" splits into the description "text" and a link resolved against the data
        // file's url. A malformed link leaves the marker without one.
        int urlTag = tDescription.indexOf(">>");
        
				// Only the first ">>" splits; everything after it becomes the link text.
				if(urlTag != -1)
        {
          String  urlPtrString = tDescription.substring(urlTag + 2);
          tDescription = tDescription.substring(0, urlTag);
          try
          {
            tURL  = new URL(url, urlPtrString);
          }
          catch(MalformedURLException e)
          {
          }
        }

				// add the marker to the vector
        tMarkerVec.addElement(new Temp_Marker(tXPos, tYPos, tRed, tGreen, tBlue, tFrequency, tDescription, tURL, tRelVec, tRelWtVec, tTheme));
        
        // track the largest absolute and the smallest coordinates
        if(Math.abs(tXPos) > adjustx) 
          adjustx = Math.abs(tXPos);
        if(tXPos < minx)
          minx = tXPos;

        if(Math.abs(tYPos) > adjusty) 
          adjusty = Math.abs(tYPos);
        if(tYPos < miny)
          miny = tYPos;
      }
    }
    catch(IOException e)
    {
      // The larger of the two maxima scales both axes, so the map keeps its aspect ratio.
      double  adjust;
      
      if(adjustx > adjusty)
        adjust = adjustx;
      else
        adjust = adjusty;
      
			// post processing step : create markers from temporary markers
      for(int i=0; i<tMarkerVec.size(); i++)
      {
        Temp_Marker tempMarker = (Temp_Marker) tMarkerVec.elementAt(i);
        // Dividing by 1.05 times the largest absolute coordinate puts every position within about
        // ±0.952; with a largest value of 200, x = 100 becomes 100 / 210 ≈ 0.476.
        adjustx = tempMarker.x / (1.05*adjust);
        adjusty = tempMarker.y / (1.05*adjust);
        
        // The Marker constructor sums the paired weights and multiplies by frequency, so weights
        // 0.5,1 with frequency 3 give a connectivity of 4.5.
        tMarkerSet.markers.addElement(new Marker(tempMarker.tx, adjustx, adjusty, tempMarker.u, new Color(tempMarker.r, tempMarker.g, tempMarker.b), tempMarker.frequency, tempMarker.rel, tempMarker.relwt, tempMarker.theme));
      }
      
      return tMarkerSet;
    }
    catch(Exception e)   
    {
      // Reached for exceptions other than IOException. Markers are only added in the IOException
      // handler, so the set returned here is empty.
      System.err.println("got an exception while sleeping... ignoring.");
      return tMarkerSet;
    }
  }
}
