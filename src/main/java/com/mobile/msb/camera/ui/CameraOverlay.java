/*
 * Abstract base for a camera control overlay. It keeps state flags and several view lists, and it
 * leaves binding, layout, touch, grid, recording and lifecycle handling to subclasses. It does
 * supply three helpers: one removes matching children from a layout, and two derive angles from
 * the device rotation. That rotation lives in static fields, so every overlay instance reads the
 * same value.
 */
package com.mobile.msb.camera.ui;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobile.msb.camera.CameraApplication;
import com.mobile.msb.camera.ControlHandler;
import com.mobile.msb.camera.cameracontroller.CameraController;
import com.mobile.msb.camera.cameracontroller.CameraSettings;

import java.util.ArrayList;
import java.util.List;

public abstract class CameraOverlay {
    /**
     * Shared by all instances; the angle helpers assume a value in degrees from 0 to 359.
     */
    protected static int currentRotation;
    protected static int lastRotation;

    public boolean gridVisible;
    public boolean touchEnabled;
    public boolean recording;
    public boolean zoomEnabled;
    public boolean visible = true;
    public boolean pressed;

    List primaryViews = new ArrayList();
    List secondaryViews = new ArrayList();
    List overlayViews = new ArrayList();
    List pendingViews = new ArrayList();
    List hiddenViews = new ArrayList();
    List clickableViews = new ArrayList();
    List layoutViews = new ArrayList();

    static
    {
        currentRotation = 0;
        lastRotation = 0;
    }

    /**
     * Removes from the RelativeLayout with the given id every child whose id equals view's id. The
     * id must name a RelativeLayout reachable from CameraApplication.instance, or parent is null
     * and this throws.
     */
    public void removeViewsById(View view, int id)
    {
        List<View> children = new ArrayList<View>();

        RelativeLayout parent = CameraApplication.instance.findViewById(id);
        int childCount = parent.getChildCount();

        // Children are copied into a list first, because removing them while indexing the parent
        // would shift later indices and skip children.
        for(int i=0; i<childCount; i++)
        {
            children.add(parent.getChildAt(i));
        }

        childCount = children.size();
        for(int i=0; i<childCount; i++)
        {
            View child = children.get(i);

            // Matching is by id, not identity, so all children sharing view's id are removed; a
            // view with no id set matches every child that also has none.
            if(child.getId() == view.getId())
            {
                if(child.getParent() != null)
                    ((ViewGroup) child.getParent()).removeView(child);

                parent.removeView(child);
            }
        }
    }
    public abstract void applySettings(CameraSettings cameraSettings);
    public abstract void bindView(View view);
    public abstract void unbindView(View view);
    /**
     * Adds a camera-dependent offset to the current rotation and wraps it at 360. For example, the
     * back camera at rotation 270 gives 270 + 90 = 360, which wraps to 0. A front camera that is
     * not mirrored at rotation 270 gives 270 + 270 = 540, which wraps to 180.
     */
    public int getDisplayRotation()
    {
        int displayRotation = currentRotation;
        int rotateValue = 0;

        if (CameraController.frontFacing && !CameraController.isMirrored())
            rotateValue = 270;
        else
            rotateValue = 90;

        displayRotation += rotateValue;
        displayRotation %= 360;

        return displayRotation;
    }
    public abstract void disableTouch();
    public abstract void enableTouch();
    public abstract void hideControls();
    public abstract void hideGrid();
    public abstract void onButtonClick(View view);
    public abstract void onCreateOverlay();
    public abstract void onPause();
    public abstract void onResume();
    protected abstract void addViewToLayout(View view, LinearLayout.LayoutParams params);
    public abstract int getOrientationAngle(int value);

    /**
     * Rotation turned a quarter step and wrapped, so 270 gives 0 and 90 gives 180.
     */
    public int getRotation90()
    {
        return (currentRotation + 90) % 360;
    }
    public abstract void releaseResources();
    public abstract void setupView(View view, ControlHandler handler);
    public abstract void startOverlay();
    public abstract void stopOverlay();
    public abstract void refreshLayout();
    public abstract void resetState();
    public abstract void startRecordingUi();
    public abstract void stopRecordingUi();
    public abstract void updateLayout();
    public abstract void showControls();
    public abstract void showGrid();
    public abstract boolean onTouchEvent(View view, MotionEvent event);
}
