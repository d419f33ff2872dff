/*
 * Bridges the view and sensor callbacks to the polled Input interface. onTouch and onKey turn each
 * Android event into a framework event and append it to a buffer while holding this object's lock.
 * getTouchEvents and getKeyEvents swap in a fresh list, so each event is handed out exactly once
 * and in arrival order. Touch coordinates are multiplied by scaleX and scaleY before they are
 * stored. Sensor callbacks write the accelerometer value, and it is read without a lock through a
 * volatile field.
 */
package com.badlogic.androidgames.framework.impl;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.androidgames.framework.Input;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the view's touches and keys on the UI thread; the screens take them on the render
 * thread. Both sides lock this object.
 */
public class AndroidInput implements Input, View.OnTouchListener, View.OnKeyListener, SensorEventListener {
    /**
     * Example: a touch at view x 540 with scaleX 0.5 is stored as x 270; the int cast truncates
     * any fraction toward zero.
     */
    private final float scaleX;
    private final float scaleY;
    private List<TouchEvent> touchEventsBuffer = new ArrayList<TouchEvent>();
    private List<KeyEvent> keyEventsBuffer = new ArrayList<KeyEvent>();
    /**
     * Stays 0 when the device has no accelerometer, because then no listener is registered.
     */
    private volatile float accelZ;

    public AndroidInput(Context context, View view, float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        view.setOnTouchListener(this);
        view.setOnKeyListener(this);
        // A view receives key events only while focused, so it is made focusable even in touch
        // mode and then asked for focus.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null)
            manager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        TouchEvent touchEvent = new TouchEvent();
        // getActionMasked strips the pointer index. Pointer down and up actions of extra fingers
        // therefore reach the default branch and are not recorded.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchEvent.type = TouchEvent.TOUCH_DOWN;
                break;
            case MotionEvent.ACTION_MOVE:
                touchEvent.type = TouchEvent.TOUCH_DRAGGED;
                break;
            case MotionEvent.ACTION_UP:
            // A cancelled gesture is reported as an up, so every recorded down is followed by an
            // up.
            case MotionEvent.ACTION_CANCEL:
                touchEvent.type = TouchEvent.TOUCH_UP;
                break;
            default:
                // Returning true still consumes unrecorded actions, which keeps the view
                // delivering the rest of the gesture.
                return true;
        }
        touchEvent.x = (int) (event.getX() * scaleX);
        touchEvent.y = (int) (event.getY() * scaleY);
        synchronized (this) {
            touchEventsBuffer.add(touchEvent);
        }
        return true;
    }

    /** Back is left to the activity. */
    @Override
    public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        // Returning false for Back lets it reach the default handling; it is never buffered.
        if (keyCode == android.view.KeyEvent.KEYCODE_BACK)
            return false;
        KeyEvent keyEvent = new KeyEvent();
        // The raw Android key action is stored as it is, with no mapping.
        keyEvent.type = event.getAction();
        keyEvent.keyCode = keyCode;
        synchronized (this) {
            keyEventsBuffer.add(keyEvent);
        }
        // Buffered keys also return false, so Android's default key handling still sees them.
        return false;
    }

    @Override
    public synchronized List<TouchEvent> getTouchEvents() {
        List<TouchEvent> events = touchEventsBuffer;
        // The returned list is never touched by the listeners again, so callers can iterate it
        // without holding the lock.
        touchEventsBuffer = new ArrayList<TouchEvent>();
        return events;
    }

    @Override
    public synchronized List<KeyEvent> getKeyEvents() {
        List<KeyEvent> events = keyEventsBuffer;
        keyEventsBuffer = new ArrayList<KeyEvent>();
        return events;
    }

    @Override
    public float getAccelZ() {
        return accelZ;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Index 2 of an accelerometer event is the z axis; only the latest value is kept.
        accelZ = event.values[2];
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
