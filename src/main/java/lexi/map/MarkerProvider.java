package lexi.map;

import java.net.URL;

/*!
  \interface MarkerProvider lexi/map/MarkerProvider.java "lexi/map/MarkerProvider.java"
*/

public interface MarkerProvider
{
  /*!
    \param  url location of the marker data
    \return the markers read from the url
  */
  
  public abstract MarkerSet get(URL url);
}
