/*
 * A GLSurfaceView that turns touch gestures into camera2 requests and draws green overlays above
 * the GL preview. Pinches go through the ScaleGestureDetector to a listener that clamps zoom,
 * writes a centered SCALER_CROP_REGION into the view model's shared request builder and resubmits
 * the repeating request, showing a zoom rectangle until the pinch ends. A tap inside the touch
 * area, which excludes visible sibling views, is mapped onto the sensor's active array and
 * triggers a cancel-then-start autofocus capture pair. showIndicator sets the tap marker and the
 * time that remainingFocusDelay reads. viewModel and renderer are dereferenced without null
 * checks, so they must be set before touches, pause or surface destruction.
 */
package com.cyroza.nightcam.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.cyroza.nightcam.viewmodel.CameraViewModel;

import app.camera.render.CameraGLRenderer;
import app.camera.render.TouchHandler;
import app.photos.CameraFocusCallback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NightView extends GLSurfaceView {

    public static final Companion companion = new Companion(null);

    public static final class Companion {
        /**
         * Builds a square of side 2*radius around (x, y), clamping only left and top at 0, so
         * right and bottom may pass the view edge; e.g. x=10, y=50, radius=20 gives (0, 30, 30,
         * 70).
         */
        public static final Rect centeredRect(Companion $this, int x, int y, int radius) {
			return new Rect(Math.max(0, x - radius),
								 Math.max(0, y - radius),
								 x + radius,
								 y + radius);
        }

        public Companion(DefaultConstructorMarker marker) {
        }
    }

    /**
     * Angle by which onDraw rotates the zoom label and rectangle around the rectangle's center.
     */
    public float rotationDegrees;

    public NightView(Context context, AttributeSet attrs) {
		super(context, attrs);
        this.textPaint = new Paint();
		this.textPaint.setColor(0xFF00FF00); // opaque green
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        this.strokePaint = new Paint();
        this.strokePaint.setColor(0xFF00FF00); // opaque green
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeWidth(3);

		this.scaleListener = new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				CameraViewModel viewModel = getViewModel(NightView.this);
				// New zoom is the previous zoom times this step's scale factor, clamped to [1,
				// maxZoom]; e.g. zoom 2, factor 1.5, maxZoom 4 gives 3, while factor 3 gives 4.
				float zoom = Math.max(1f, Math.min(detector.getScaleFactor() * NightView.this.zoom, viewModel.maxZoom));

				// An unchanged zoom, such as pinching further at a limit, skips the request and
				// redraw.
				if (NightView.this.zoom == zoom) {
					return true;
				}

				NightView.this.zoom = zoom;
				CameraCharacteristics characteristics = viewModel.characteristics;
				if (characteristics != null) {
					Rect zoomRegion = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
					if (zoomRegion != null) {
						float cropFraction = 1f / zoom;
						float cropWidth = zoomRegion.width() * cropFraction;
						if (Float.isNaN(cropWidth)) {
							throw new IllegalArgumentException("Cannot round NaN value.");
						}

						// Crop keeps the central 1/zoom of the array, measured from 0 using only
						// its width and height; a 4000x3000 array at zoom 2 gives crop width 2000,
						// marginX 2000 and the rect (1000, 750, 3000, 2250).
						int marginX = zoomRegion.width() - Math.round(cropWidth);
						float cropHeight = zoomRegion.height() * cropFraction;
						if (Float.isNaN(cropHeight)) {
							throw new IllegalArgumentException("Cannot round NaN value.");
						}

                        int marginY = zoomRegion.height() - Math.round(cropHeight);
                        Rect zoomReq = new Rect(marginX / 2,
												marginY / 2,
												zoomRegion.width() - (marginX / 2),
												zoomRegion.height() - (marginY / 2));

						// This builder is the same one the tap-to-focus path uses, so the crop
						// stays in later focus captures.
						CaptureRequest.Builder builder = viewModel.requestBuilder;
						if (builder != null) {
							builder.set(CaptureRequest.SCALER_CROP_REGION, zoomReq);
							viewModel.submitRepeatingRequest(builder);
						}

                        Log.d("CameraViewModel", "Zoom x" + zoom);
					}
				}

				int width = NightView.this.getWidth();
				int height = NightView.this.getHeight();

				// Rectangle radius is 0.3 of the shorter side divided by maxZoom, times zoom, so
				// it reaches 0.3 of the shorter side at maximum zoom; e.g. 1080x1920, maxZoom 4,
				// zoom 2 gives size 81 and radius 162.
				float size = 0.3f * Math.min(width, height) / Math.max(1f, viewModel.maxZoom);
				NightView nightView = NightView.this;
				// Label text is 5% of the shorter side.
				nightView.textPaint.setTextSize(Math.min(nightView.getWidth(), NightView.this.getHeight()) * 0.05f);
				NightView.this.focusRect = Companion.centeredRect(NightView.companion, NightView.this.getWidth() / 2, NightView.this.getHeight() / 2, (int) (size * NightView.this.zoom));
				// Clears the tap marker so only the zoom rectangle shows while pinching.
				NightView.this.indicatorRect = null;
				NightView.this.invalidate();
				return true;
			}

			@Override
			public void onScaleEnd(ScaleGestureDetector detector) {
				// Only the rectangle is hidden; the zoom value and crop region stay in effect.
				NightView.this.focusRect = null;
				NightView.this.invalidate();
			}
		};
        this.scaleDetector = new ScaleGestureDetector(context, this.scaleListener);

	}

	/**
	 * Current zoom factor; 1 means the full active array.
	 */
	public float zoom = 1.0f;
    public long lastTouchTime;
    /**
     * Cache filled by getTouchRect and cleared in onPause.
     */
    public Rect touchRect;
    public Rect focusRect;
    /**
     * Tap marker set by showIndicator and drawn unrotated.
     */
    public Rect indicatorRect;
    public final Paint textPaint;
    public final Paint strokePaint;
    public CameraViewModel viewModel;
    public CameraGLRenderer renderer;
    public final ScaleGestureDetector scaleDetector;
    public final ScaleGestureDetector.SimpleOnScaleGestureListener scaleListener;

	public final float getRotationDegrees() {
		return this.rotationDegrees;
	}

	public final void setRotationDegrees(float degrees) {
		this.rotationDegrees = degrees;
	}

	/**
	 * Milliseconds left of a one-second window after the last shown indicator, 0 once it has
	 * passed; e.g. 300 ms since the touch gives 700.
	 */
	public static final long remainingFocusDelay(NightView nightView) {
		return 1000 - Math.min(1000, System.currentTimeMillis() - nightView.lastTouchTime);
	}

    /**
     * Hit rect in the parent's coordinates, the same space as the sibling rects compared in
     * getTouchRect.
     */
    public final Rect viewRect(View view) {
        Rect rect = new Rect();
		view.getHitRect(rect);
		return rect;
    }

    private final Rect getTouchRect() {
		/* Shrinks the view's hit rect by the visible sibling views of the parent FrameLayout,
		depending on their gravity, and caches the result in the touchRect field. */
        Rect cached = this.touchRect;
        if (cached != null) {
            return cached;
        }
        Rect area = viewRect(this);
        ViewParent parent = getParent();
        // Only a FrameLayout parent is inspected; otherwise the full hit rect is used.
        FrameLayout frameLayout = (FrameLayout) (!(parent instanceof FrameLayout) ? null : parent);
        if (frameLayout != null) {
            int childCount = frameLayout.getChildCount();
            for (int index = 0; index < childCount; index++) {
                View view = frameLayout.getChildAt(index);
                if (view == this) {
                    continue;
                }
                if (app.util.AppUtils.isVisible(view)) {
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    if (!(layoutParams instanceof FrameLayout.LayoutParams)) {
                        layoutParams = null;
                    }
                    FrameLayout.LayoutParams frameParams = (FrameLayout.LayoutParams) layoutParams;
                    if (frameParams != null) {
						int gravity = frameParams.gravity;
						// Unspecified gravity counts as top, where FrameLayout places such
						// children.
						if (gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) {
							gravity = Gravity.TOP;
						}
						// Vertical gravity picks the trimmed edge: centered siblings cap the right
						// edge at their left, top siblings push the top below them (and the left
						// past them when left-aligned), bottom siblings pull the bottom up; e.g. a
						// top bar ending at y=200 makes top at least 200.
						switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
							case Gravity.CENTER_VERTICAL:
								area.right = Math.min(area.right, viewRect(view).left);
								break;
                            case Gravity.TOP:
								if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
									area.left = Math.max(area.left, viewRect(view).right);
								}
								area.top = Math.max(area.top, viewRect(view).bottom);
								break;
                            case Gravity.BOTTOM:
								area.bottom = Math.min(area.bottom, viewRect(view).top);
								break;
                            default:
								break;
                        }
                    }
                }
            }
        }
        Log.d("NightView", "calcTouchRect(" + area + ')');
        this.touchRect = area;
        return area;
    }

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		Rect rect = this.indicatorRect;
		if (rect != null) {
			canvas.drawRect(rect, this.strokePaint);
		}
        Rect localRect = this.focusRect;
        if (localRect != null) {
            float degrees = this.rotationDegrees;
            float cx = localRect.centerX();
            float cy = localRect.centerY();
            // save/restoreToCount keeps the rotation to the label and rectangle, even if drawing
            // throws.
            int saveCount = canvas.save();
            canvas.rotate(degrees, cx, cy);
			try {
                String label = String.format("x%.1f", this.zoom);
				// The label is centered over the rectangle, a quarter of the text size above its
				// top edge.
				canvas.drawText(label, localRect.centerX(), localRect.top - (this.textPaint.getTextSize() / 4), this.textPaint);
				canvas.drawRect(localRect, this.strokePaint);
			} finally {
				canvas.restoreToCount(saveCount);
			}
        }
    }

	@Override
	public void onPause() {
        Log.d("NightView", "onPause");
        // Forces the touch area to be recomputed after resume, when sibling layout may differ.
        this.touchRect = null;
        CameraGLRenderer cameraGLRenderer = this.renderer;
        Log.d("CameraGLRenderer", "onPause");
        // The renderer learns the surface is gone before the base class pauses.
        cameraGLRenderer.setHasSurface(false);
        super.onPause();
    }

	@Override
	public void onResume() {
		Log.d("NightView", "onResume");
		super.onResume();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		Object result = null;
		// Every event feeds the scale detector first; focus starts only on ACTION_DOWN in a
		// laid-out view inside the touch area.
		this.scaleDetector.onTouchEvent(ev);
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN && getWidth() > 0 && getHeight() > 0 && getTouchRect().contains((int) ev.getX(), (int) ev.getY())) {
			CameraViewModel viewModel = this.viewModel;
			// Tap position normalized to [0, 1] of the view.
			PointF pointF = new PointF(ev.getX() / getWidth(), ev.getY() / getHeight());

			Function1<Boolean, Unit> resultHandler = new TouchHandler(this, ev);

			// Taps are ignored, apart from logging, while a focus started below is still pending.
			if (viewModel.sessionPending) {
				Log.d("CameraViewModel", "Manual focus already engaged");
			} else {
				MeteringRectangle meteringRectangle = null;
				CameraCharacteristics cameraCharacteristics = viewModel.characteristics;
				if (cameraCharacteristics != null) {
					Rect activeArray = cameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
					if (activeArray != null) {
						PointF tapPos;
						int orientation = viewModel.sensorOrientation;
						// Orientations 90 and 270 keep x and y as they are, others swap them; 270
						// and 180 then flip y, so a tap at (0.25, 0.6) becomes (0.25, 0.4) at 270.
						if (orientation == 90 || orientation == 270) {
							tapPos = new PointF(pointF.x, pointF.y);
						} else {
							tapPos = new PointF(pointF.y, pointF.x);
						}

						if (orientation == 270 || orientation == 180) {
							tapPos.y = 1 - tapPos.y;
						}

						Point tapPoint = new Point((int) (activeArray.width() * tapPos.x), (int) (activeArray.height() * tapPos.y));
						// Metering square side is 16% of the array's shorter side; for 4000x3000
						// that is 480, so a tap at (100, 1500) gives left clamped to 0 and top
						// 1260.
						int size = (int) (Math.min(activeArray.width(), activeArray.height()) * 0.08f);
						size *= 2; // 0.16

						int meteringLeft = tapPoint.x - size/2;
						if (meteringLeft < 0) {
							meteringLeft = 0;
						}
						int meteringTop = tapPoint.y - size/2;
						if (meteringTop < 0) {
							meteringTop = 0;
						}

						// Weight 999 is just under MeteringRectangle.METERING_WEIGHT_MAX (1000).
						meteringRectangle = new MeteringRectangle(meteringLeft, meteringTop, size, size, 999);
					}
				}

				if (meteringRectangle != null) {
                    // One callback receives both captures and carries the result handler.
                    CameraFocusCallback focusCallback = new CameraFocusCallback(viewModel, resultHandler);

					try {
						CameraCaptureSession cameraCaptureSession = viewModel.captureSession;
						if (cameraCaptureSession != null) {
							CaptureRequest.Builder builder = viewModel.requestBuilder;
							if (builder != null) {
								// The repeating preview stops before the focus sequence; this
								// method does not restart it.
								cameraCaptureSession.stopRepeating();

								Integer num = builder.get(CaptureRequest.FLASH_MODE);
								// With flash off, auto-exposure is set to plain ON.
								if (num != null && num == CameraMetadata.FLASH_MODE_OFF) {
									builder.set(CaptureRequest.CONTROL_AE_MODE, CameraMetadata.CONTROL_AE_MODE_ON);
								}

								// The first capture cancels any AF scan with AF off, resetting AF
								// state before the new trigger.
								builder.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
								builder.set(CaptureRequest.CONTROL_AF_MODE, CameraMetadata.CONTROL_AF_MODE_OFF);

								cameraCaptureSession.capture(
                                        builder.build(),
										focusCallback,
										viewModel.backgroundHandler);

								CameraCharacteristics characteristics = viewModel.characteristics;
								// AF regions are set only when the device reports at least one;
								// num is reused from the flash lookup.
								if (characteristics == null || (num = characteristics.get(
										CameraCharacteristics.CONTROL_MAX_REGIONS_AF)) == null) {
									num = 0;
								}
								if (num >= 1) {
									builder.set(CaptureRequest.CONTROL_AF_REGIONS,
                                            new MeteringRectangle[]{meteringRectangle});
								}

								builder.set(CaptureRequest.CONTROL_AF_MODE,
										CameraMetadata.CONTROL_AF_MODE_AUTO);
								builder.set(CaptureRequest.CONTROL_AF_TRIGGER,
										CaptureRequest.CONTROL_AF_TRIGGER_START);
                                // The start request is tagged so its results can be told apart
                                // through the request tag.
                                builder.setTag("FOCUS_TAG");
								cameraCaptureSession.capture(
										builder.build(),
										focusCallback,
										viewModel.backgroundHandler);

								// Set only after both captures are submitted, blocking further
								// taps.
								viewModel.sessionPending = true;

								// Called with true right after submission, not when focus
								// completes.
								resultHandler.invoke(true);
							}
							// The session marks success; any Throwable from the camera calls
							// replaces it and is logged and reported, while a missing session
							// reports nothing.
							result = cameraCaptureSession;
						}
					} catch (Throwable e) {
						result = e;
					}
					Throwable failure = result instanceof Throwable ? (Throwable) result : null;
					if (failure != null) {
						String message = "focus() " + failure;
						Log.e("CameraViewModel", message);
						Exception exception = new Exception("CameraViewModel: " + message);
						reporting.ErrorReporter.report(exception);
					}
				}
			}
		}
		// The base handler still runs, and true is returned so the view keeps receiving the
		// gesture.
		super.onTouchEvent(ev);
		return true;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		super.surfaceCreated(holder);
		// SurfaceView skips onDraw by default; this enables the overlays.
		setWillNotDraw(false);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
        CameraGLRenderer cameraGLRenderer = this.renderer;
        // The renderer is notified before the base class handles the destroyed surface.
        cameraGLRenderer.surfaceDestroyed();
        super.surfaceDestroyed(holder);
	}

	/**
	 * Static accessor used by the scale listener.
	 */
	public static final CameraViewModel getViewModel(NightView nightView) {
		return nightView.viewModel;
	}

    /**
     * Showing places a radius square at (x, y) and stamps lastTouchTime, starting
     * remainingFocusDelay's window; hiding clears the marker without touching the time.
     */
    public static final void showIndicator(NightView view, boolean show, float x, float y, int radius) {
        Rect centeredRect;
        if (show) {
            centeredRect = Companion.centeredRect(companion, (int) x, (int) y, radius);
        } else {
            centeredRect = null;
        }
		view.indicatorRect = centeredRect;
		if (show) {
			view.lastTouchTime = System.currentTimeMillis();
		}
		view.invalidate();
	}
}
