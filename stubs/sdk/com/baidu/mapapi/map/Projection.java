// Stand-in for the map SDK's Projection: converts between the MapView's pixels and map points.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final LatLng centre;
    private final double pixelsPerDegree;
    private final double halfWidth;
    private final double halfHeight;

    Projection(LatLng centre, float zoom, int width, int height) {
        this.centre = centre;
        // Latitude scales linearly here, like longitude, unlike the real SDK's Mercator map, which
        // stretches it away from the equator.
        pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
        halfWidth = width / 2.0;
        halfHeight = height / 2.0;
    }

    public LatLng fromScreenLocation(Point point) {
        return new LatLng(centre.latitude - (point.y - halfHeight) / pixelsPerDegree,
                centre.longitude + (point.x - halfWidth) / pixelsPerDegree);
    }

    public Point toScreenLocation(LatLng latLng) {
        return new Point((int) Math.round(halfWidth + (latLng.longitude - centre.longitude) * pixelsPerDegree),
                (int) Math.round(halfHeight - (latLng.latitude - centre.latitude) * pixelsPerDegree));
    }
}
