/*
 * Shows a swipeable, full-screen set of photos whose paths come from the "photos" intent extra,
 * opening at the "page" extra. Once the pager has been laid out, one ImageView per photo is built
 * with its own Matrix that fits and centres the bitmap. bitmaps, matrixs and startValues are
 * parallel lists indexed by page, and mpagerPosition selects the entry each touch step edits.
 * onTouch turns drags and pinches into matrix changes, and CheckView clamps the scale, sets the
 * pager's touch intercept and calls center. center pulls the image back into place and flags an
 * over-drag, which pointer-up turns into a page change through the handler.
 */
package com.prinero.auvilink.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import com.amcap.jsx.R;
import com.prinero.auvilink.adapter.PhotoViewPagerAdapter;
import com.prinero.auvilink.utils.AppLog;
import com.prinero.auvilink.utils.BitMapUtils;
import com.prinero.auvilink.widget.PhotoViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoViewActivity extends Activity implements View.OnTouchListener,
		ViewPager.OnPageChangeListener {
	/**
	 * Snapshot of the page's matrix taken when a drag or pinch starts. Every move rebuilds from
	 * it, so offsets and scales are measured from the gesture's start rather than piling up event
	 * by event.
	 */
	private Matrix savedMatrix = new Matrix();
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private int mode = NONE;

	private boolean isInited = true;

	private float dist = 1f;
	private PointF mid = new PointF();

	private PhotoViewPager mPager;
	private Bitmap bitmap;

	private ArrayList<String> mPhotos;

	private int position;
	private int viewPosition;
	/**
	 * Index of the shown page into bitmaps, matrixs and startValues; it is set from the start page
	 * and from onPageSelected.
	 */
	private int mpagerPosition;

	/**
	 * Set by CheckView once a pinch takes the scale past the fit scale, and cleared when it snaps
	 * back or the page changes. A single finger drags the image only while it is set.
	 */
	private boolean isZoomed;
	/** A second finger came down since the first one: the gesture is no tap. */
	private boolean isPinched;
	/**
	 * Set by center when the image is dragged a third of the pager width past an edge and a
	 * neighbouring page exists on that side; it is read on pointer-up.
	 */
	private boolean isLeftExceed;
	private boolean isRightExceed;

	private int screenWid;
	private int screenHeig;
	private int mPagerWid;
	private int mPagerHeig;
	private int mCurrentPage;

	private float autoFitMinScale;

	private List<Bitmap> bitmaps;
	private List<Matrix> matrixs;

	private List<View> views;
	private List<float[]> startValues = new ArrayList<float[]>();
	private float topExcee;
	private float bottomExcee;

	private Matrix matrix;

	private HashMap<Integer, ImageView> imageViews;
	private boolean isHDed;
	private boolean isMaxed;

	OnSingleTouchListener onSingleTouchListener;
	private PhotoViewPagerAdapter viewPagerAdapter;

	public interface OnSingleTouchListener {
		public void onSingleTouch();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mPhotos = getIntent().getExtras().getStringArrayList("photos");
		mCurrentPage = getIntent().getIntExtra("page", 0);
		setContentView(R.layout.activity_photo_view);
		initView();
	}

	private void initView() {
		bitmaps = new ArrayList<Bitmap>();
		matrixs = new ArrayList<Matrix>();
		mPager = (PhotoViewPager) findViewById(R.id.mPager);
		// The pager's width and height are zero until its first layout, and the fit scale divides
		// by them, so the images are built from this one-shot layout callback.
		mPager.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						mPager.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						// 记录图片容器的宽高
						mPagerWid = mPager.getWidth();
						mPagerHeig = mPager.getHeight();
						initImage();
					}
				});

	}

	private void initImage() {
		imageViews = new HashMap<Integer, ImageView>();
		views = new ArrayList<View>();
		for (int i = 0; i < mPhotos.size(); i++) {
			LayoutParams viewParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			LinearLayout view = new LinearLayout(this);
			view.setLayoutParams(viewParams);
			viewParams.gravity = Gravity.CENTER;
			LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			ImageView imageView = new ImageView(this);
			imageViews.put(i, imageView);
			imageView.setScaleType(ImageView.ScaleType.MATRIX);

			viewParams.gravity = Gravity.CENTER;
			imageView.setLayoutParams(params);
			Bitmap bitmap = BitMapUtils.convertToBitmap(mPhotos.get(i), 320, 240);
			 //计算使图片自适应容器的最小缩放比例
			 float mMinScale1 =(float) mPagerWid/ bitmap.getWidth();
			 float mMinScale2 =(float) mPagerHeig/ bitmap.getHeight();
			// For a 320x240 bitmap in a 1080x1920 pager, the width ratio is 3.375 and the height
			// ratio is 8.0. The smaller one, 3.375, fits the whole image. CheckView works it out
			// again for the page it checks.
			autoFitMinScale = Math.min(mMinScale1, mMinScale2);
			matrix = new Matrix();
			matrix.postScale(autoFitMinScale, autoFitMinScale); // 给matrix设置缩放系数
			imageView.setTag(bitmap);
			// Centres the fitted image before its values are saved, so each page's start state is
			// centred. The 320x240 example scaled to 1080x810 gets a vertical shift of (1920 -
			// 810) / 2 = 555 and no horizontal shift.
			center(imageView, isInited);
			// Each page's starting matrix. The pointer-up handling restores a page from its own
			// before changing page.
			float[] values = new float[9];
			matrix.getValues(values); // 保存初始矩阵的数值
			startValues.add(values);

			imageView.setImageBitmap(bitmap);
			bitmaps.add(bitmap);
			matrixs.add(matrix);
			imageView.setImageMatrix(matrix);
			view.addView(imageView);
			views.add(view);
			// Every page's ImageView shares this listener; the matrix it edits is picked by
			// mpagerPosition, not by the view passed in.
			imageView.setOnTouchListener(this); // 设置触屏监听器
		}
		AppLog.i("Kim Lowe", "views--" + views.size());

		viewPagerAdapter= new PhotoViewPagerAdapter(views);
		mPager.setAdapter(viewPagerAdapter);
		mPager.setCurrentItem(mCurrentPage);
		mpagerPosition = mCurrentPage;
		mPager.setOnPageChangeListener(this);
	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int page, float pageOffset, int pageOffsetPixels) {
	}

	@Override
	public void onPageSelected(int page) {
		// Switching pages drops any gesture state, so the new page starts unzoomed and
		// single-finger moves do not drag it.
		mpagerPosition = page;
		mode = NONE; // 切换页面之后，状态统一初始化
		isZoomed = false;
		mPager.setTouchIntercept(false);
		if (mpagerPosition > 0) {
			isRightExceed = false;
			isLeftExceed = false;
		}
	}

	/**
	 * Turns the over-drag flags into page changes: what 0 moves one page forward and what 1 one
	 * page back, each posted 100 ms after the page's matrix was restored.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mPager.setCurrentItem(mpagerPosition + 1);
				break;
			case 1:
				mPager.setCurrentItem(mpagerPosition - 1);
				break;
			default:
				break;
			}
		}

	};

	PointF downP = new PointF();
	PointF curP = new PointF();
	private float x_down;
	private float y_down;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		curP.x = event.getX();
		curP.y = event.getY();
		ImageView imageView = (ImageView) view;
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mode = NONE;
			isPinched = false;
			downP.x = event.getX();
			downP.y = event.getY();

			if (isZoomed) {
				mode = DRAG;
				x_down = event.getX(); // 保存按下的坐标
				y_down = event.getY();
				savedMatrix.set(matrixs.get(mpagerPosition)); // 保存初始化矩阵
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			dist = spacing(event);
			isPinched = true;
			// 如果连续两点距离大于10，则判定为多点模式
			if (spacing(event) > 10f) {
				savedMatrix.set(matrixs.get(mpagerPosition));
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			// Restoring the start values before leaving means the page shows its centred fit again
			// if the user comes back to it.
			if (isRightExceed) {
				matrixs.get(mpagerPosition).setValues(startValues.get(mpagerPosition));
				handler.sendMessageDelayed(handler.obtainMessage(0), 100);
			}
			if (isLeftExceed) {
				if (mpagerPosition > 0) {
					matrixs.get(mpagerPosition).setValues(startValues.get(mpagerPosition));
					handler.sendMessageDelayed(handler.obtainMessage(1), 100);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == ZOOM) { // 处理缩放
				float newDist = spacing(event); // 计算两点距离
				// 有效操作
				if (newDist > 10f) {
					matrixs.get(mpagerPosition).set(savedMatrix); // 恢复原矩阵
					// Example: fingers 200 px apart at pointer-down and 300 px now give 1.5,
					// applied to the saved matrix around the midpoint of the starting positions.
					float scale = newDist / dist; // 得到缩放倍数

					matrixs.get(mpagerPosition).postScale(scale, scale, mid.x,
							mid.y); // 缩放
				}
			} else if (mode == DRAG) {
				// 处理拖动
				matrixs.get(mpagerPosition).set(savedMatrix); // 恢复到原矩阵
				matrixs.get(mpagerPosition).postTranslate(event.getX() - x_down,
						event.getY() - y_down);
			}
			break;
		case MotionEvent.ACTION_UP:
			// curP is updated on every event, so this compares the up position with the down
			// position. Moving less than 50 px on both axes with one finger counts as a tap and
			// closes the activity; the end of a pinch does not.
			int xDiff = (int) Math.abs(downP.x - curP.x);
			int yDiff = (int) Math.abs(downP.y - curP.y);
			if (!isPinched && xDiff < 50 && yDiff < 50) {
				finish();
				return true;
			}
			break;
		}
		// Every event that is not a tap ends here: the edited matrix is shown, then CheckView
		// clamps and re-centres that same matrix.
		imageView.setImageMatrix(matrixs.get(mpagerPosition)); // 设置ImageView图片变换矩
		CheckView(imageView);
		return true;
	}

	public void onSingleTouch() {

		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch();
		}
	}

	public void setOnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	/**
	 * The scale checks apply only during a pinch, where p[0] is the matrix's x scale. With a fit
	 * scale of 3.375, a pinch below 1.6875 closes the viewer. One between 1.6875 and 3.375 snaps
	 * back to the fit scale, and setScale drops the translation. At or above the fit scale the
	 * pager's touch intercept is set to true, and the zoomed state is set only above it. center
	 * runs in every mode.
	 */
	private void CheckView(ImageView mview) {
		float p[] = new float[9];
		matrixs.get(mpagerPosition).getValues(p);
		Bitmap page = bitmaps.get(mpagerPosition);
		autoFitMinScale = Math.min((float) mPagerWid / page.getWidth(), (float) mPagerHeig / page.getHeight());
		if (mode == ZOOM) {
			if (p[0] < autoFitMinScale) {
				if (p[0] < (autoFitMinScale / 2))
					finish();
				else {
					matrixs.get(mpagerPosition).setScale(autoFitMinScale,
							autoFitMinScale);
					isZoomed = false;
					mPager.setTouchIntercept(false);
				}
			} else if (p[0] == autoFitMinScale) {
				mPager.setTouchIntercept(true);
			} else if (p[0] > autoFitMinScale) {
				mPager.setTouchIntercept(true);
				isZoomed = true;
			}
		}
		center(mview, false);
	}

	/**
	 * 两点的距离
	 */
	private float spacing(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return (float) Math.sqrt(x * x + y * y);
	}

	/**
	 * 两点的中点
	 */
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Maps the bitmap's bounds through the matrix to get the image's on-screen rectangle, then
	 * works out a shift per axis. An image smaller than the pager is centred, and a larger one
	 * that leaves a gap at one edge is moved to close it. reset picks the matrix field during
	 * setup and the current page's matrix afterwards.
	 */
	protected void center(ImageView imageView, boolean reset) {

		Matrix m = new Matrix();

		RectF rectF;
		if (reset) {
			Bitmap bitmap = (Bitmap) imageView.getTag();

			m.set(matrix);
			rectF = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		} else {
			m.set(matrixs.get(mpagerPosition));
			rectF = new RectF(0, 0,
					bitmaps.get(mpagerPosition).getWidth(),
					bitmaps.get(mpagerPosition).getHeight());
		}
		m.mapRect(rectF);

		float height = rectF.height();
		float width = rectF.width();

		float deltaX = 0, deltaY = 0;

		if (height < mPagerHeig) {
			deltaY = (mPagerHeig - height) / 2 - rectF.top;
		} else if (rectF.top > 0) {
			deltaY = -rectF.top;
		} else if (rectF.bottom < mPagerHeig) {
			deltaY = imageView.getHeight() - rectF.bottom;
		}
		if (width < mPagerWid) {
			deltaX = (mPagerWid - width) / 2 - rectF.left;
		} else if (rectF.left > 0) {
			deltaX = -rectF.left;
			// -mPagerWid / 3 uses integer division: for a 1080 px pager, a left gap of 360 px or
			// more on any page but the first flags a move back, and smaller gaps clear the flag.
			if ((deltaX <= (-mPagerWid / 3))) {
				if (mpagerPosition > 0) {
					isLeftExceed = true;
				} else if (mpagerPosition == 0) {
					isLeftExceed = false;
				}
			} else {
				isLeftExceed = false;
			}
		} else if (rectF.right < mPagerWid) {
			deltaX = mPagerWid - rectF.right;
			// Likewise, a right gap of at least a third of the width flags a move forward, but
			// only on pages before the last.
			if (deltaX >= (mPagerWid / 3)) {
				if (mpagerPosition < mPhotos.size() - 1) {
					isRightExceed = true;
				}
			} else if (deltaX <= (mPagerWid / 3)) {
				isRightExceed = false;
			}
		}
		if (reset) {
			matrix.postTranslate(deltaX, deltaY);
		} else {
			matrixs.get(mpagerPosition).postTranslate(deltaX, deltaY);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
	}

}
