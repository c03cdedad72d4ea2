/* Replacement of the framework's map tools: the distance on the WGS84 ellipsoid, through GeographicLib. */
package art.library.osm;

import net.sf.geographiclib.Geodesic;

public class OSM {
    public static final OSM mercator = new OSM();

    /* Metres */
    public double getDistance(double latitude1, double longitude1, double latitude2, double longitude2) {
        return Geodesic.WGS84.Inverse(latitude1, longitude1, latitude2, longitude2).s12;
    }
}
