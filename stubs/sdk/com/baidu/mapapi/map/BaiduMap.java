// Stand-in for the map SDK's BaiduMap: keeps the centre, zoom and markers that its MapView draws, and turns the view's touches into the listeners' calls.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    private final MapView view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private LatLng centre = new LatLng(0, 0);
    private float zoom = 12;
    private OnMarkerClickListener markerClickListener;
    private OnMapTouchListener mapTouchListener;
    private OnMapLongClickListener mapLongClickListener;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /** There is one kind of map only. */
    public void setMapType(int type) {
    }

    /** The location layer is not drawn, so this and the next two change nothing. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setMyLocationData(MyLocationData data) {
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.target != null) {
            centre = update.target;
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = update.zoom;
        }
        view.invalidate();
    }

    /** Moves at once. */
    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public Marker addOverlay(OverlayOptions options) {
        Marker marker = options.create();
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public void clear() {
        markers.clear();
        view.invalidate();
    }

    public Projection getProjection() {
        return new Projection(centre, zoom, view.getWidth(), view.getHeight());
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        mapTouchListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mapLongClickListener = listener;
    }

    /** The icon's place on screen: centred above the marker's point, or null without an icon. */
    private RectF bounds(Marker marker, Projection projection) {
        Bitmap icon = marker.icon == null ? null : marker.icon.getBitmap(view.getContext());
        if (icon == null) {
            return null;
        }
        Point p = projection.toScreenLocation(marker.position);
        return new RectF(p.x - icon.getWidth() / 2f, p.y - icon.getHeight(), p.x + icon.getWidth() / 2f, p.y);
    }

    void draw(Canvas canvas) {
        Projection projection = getProjection();
        for (Marker marker : markers) {
            RectF r = bounds(marker, projection);
            if (r != null) {
                canvas.drawBitmap(marker.icon.getBitmap(view.getContext()), r.left, r.top, null);
            }
        }
    }

    void touched(MotionEvent event) {
        if (mapTouchListener != null) {
            mapTouchListener.onTouch(event);
        }
    }

    /** A tap reaches the topmost marker under it. */
    void tapped(float x, float y) {
        Projection projection = getProjection();
        for (int i = markers.size() - 1; i >= 0; i--) {
            RectF r = bounds(markers.get(i), projection);
            if (r != null && r.contains(x, y)) {
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(markers.get(i));
                }
                return;
            }
        }
    }

    void longPressed(float x, float y) {
        if (mapLongClickListener != null) {
            mapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(new Point((int) x, (int) y)));
        }
    }

    /** A drag by (dx, dy) pixels moves the centre the other way, so the map follows the finger. */
    void dragged(float dx, float dy) {
        centre = getProjection().fromScreenLocation(
                new Point(Math.round(view.getWidth() / 2f + dx), Math.round(view.getHeight() / 2f + dy)));
        view.invalidate();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }
}
