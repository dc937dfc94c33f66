/*
 * Renders one page of an interactive course as positioned views. onCreateView reads a
 * HuDongCourseIndexEntity from the "json" argument and computes scale factors from the screen size
 * against Constant.width and Constant.height. It then fetches the page through AppContext on an
 * AsyncTask. The page's data JSON becomes a list of RenderFunctionEntity items, and each one adds
 * a scaled child to contentLayout: text or a single image for renderText, an image for
 * renderImage, or an auto-flipping ViewFlipper for renderMultiImage. Each image downloads in its
 * own AsyncTask and is attached when that task finishes, so arrival order is not fixed. The host
 * activity is cast to BaseActivity for its baseHandler.
 */
package com.elberio.cfeduplatform.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.elberio.cfeduplatform.Activity.AppContext.AppContext;
import com.elberio.cfeduplatform.Activity.AppContext.AppException;
import com.elberio.cfeduplatform.Activity.ClientHttpApi.Url;
import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.app.ui.BaseActivity;
import com.elberio.cfeduplatform.entity.HuDongCourseIndexEntity;
import com.elberio.cfeduplatform.entity.HuDongCoursePageEntity;
import com.elberio.cfeduplatform.entity.hudongCourse.MuitlImgItem;
import com.elberio.cfeduplatform.entity.hudongCourse.RenderFunctionEntity;
import com.elberio.cfeduplatform.util.Constant;
import com.elberio.cfeduplatform.util.FastJsonTool;
import com.elberio.cfeduplatform.util.HtmlParser;
import com.elberio.cfeduplatform.util.ToastUtil;
import com.elberio.cfeduplatform.util.Util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.safety.Whitelist;
import org.jsoup.select.Elements;

public class HudongCourseFragment extends Fragment implements View.OnClickListener {

	private Context context;
	private HuDongCoursePageEntity pageEntity;
	private PagerCallback callback;
	/**
	 * Shared result list of getLists, reused between calls.
	 */
	private List<RenderFunctionEntity> entitys;
	private FragmentManager manager;
	private FrameLayout frameLayout;
	private HuDongCourseIndexEntity indexEntity;
	private String detailStr;
	private RelativeLayout contentLayout;
	/**
	 * Screen width divided by Constant.width; it multiplies every horizontal size and offset in
	 * setParams.
	 */
	private double widthScale;
	private double heightScale;
	private AppContext appContext;
	private ImageView bgImageView;
	private RelativeLayout progLayout;
	/**
	 * Written by the background task and read in onPostExecute on the UI thread.
	 */
	private HuDongCoursePageEntity coursePageEntity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		frameLayout = (FrameLayout) View.inflate(context,
				R.layout.hudongcourse_fragment, null);
		contentLayout = (RelativeLayout) frameLayout
				.findViewById(R.id.content_hudongcourse_fragment);
		bgImageView = (ImageView) contentLayout
				.findViewById(R.id.Img_hudongcourse_fragment);
		progLayout = (RelativeLayout) frameLayout.findViewById(R.id.loading);
		frameLayout.setOnClickListener(this);
		// Must run before any setParams call, because both scales stay 0.0 until set and views
		// would get zero size.
		getScreenSize();
		appContext = (AppContext) getActivity().getApplicationContext();
		// The arguments must exist and carry the "json" entry, or a NullPointerException follows.
		indexEntity = (HuDongCourseIndexEntity) getArguments()
				.getSerializable("json");
		loadContent(indexEntity);
		return frameLayout;
	}

	private void loadContent(HuDongCourseIndexEntity indexEntity) {
		loadDetailPageInfo(indexEntity.getName(), "");
	}

	private void loadDetailPageInfo(final String pagerName, final String cid) {
		new AsyncTask<Void, Void, Message>() {

			@Override
			protected Message doInBackground(Void... params) {
				// The Message only carries the result: what 0 for success, or -1 with the
				// AppException in obj.
				Message msg = new Message();
				try {
					// String.valueOf turns a null cid into the text "null"; the "" passed from
					// loadContent stays "".
					coursePageEntity = appContext.getHuDongCoursePage(
							appContext,
							Util.getstrPrefarence(
									HudongCourseFragment.this.getActivity(),
									"Uid", ""), Util.getstrPrefarence(
									HudongCourseFragment.this.getActivity(),
									"jid", ""), pagerName, new StringBuilder(
									String.valueOf(cid)).toString(), true,
							true, ((BaseActivity) context).baseHandler);
					msg.what = 0;
				} catch (AppException e) {
					msg.what = -1;
					msg.obj = e;
				}
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				switch (result.what) {
				case -1:
					if (result.obj instanceof AppException) {
						((AppException) result.obj).makeToast(getActivity()
								.getApplicationContext());
					}
					break;
				case 0:
					// The two steps sit in separate try blocks, so a failure starting the
					// background image download does not stop the child views from being built.
					if (coursePageEntity != null) {
						try {
							loadbgImage(coursePageEntity.getBackground(),
									bgImageView);
						} catch (AppException e) {
							e.printStackTrace();
						}
						try {
							dynamicCreateView(coursePageEntity);
						} catch (AppException e) {
							e.printStackTrace();
						}
					}
					break;
				}
			}
		}.execute();
	}

	private void dynamicCreateView(HuDongCoursePageEntity pageEntity)
			throws AppException {
		createView(getLists(pageEntity));
	}

	private void createView(List<RenderFunctionEntity> lists)
			throws AppException {
		for (RenderFunctionEntity entity : lists) {
			createSingleView(entity, contentLayout);
		}
		// The loading overlay is hidden once all views are added, before their images have
		// downloaded.
		progLayout.setVisibility(View.GONE);
	}

	/**
	 * Returns the shared list, whose earlier contents are kept when the page is null, its data is
	 * empty, or parsing yields nothing, and are replaced only by a non-empty parse.
	 */
	private List<RenderFunctionEntity> getLists(HuDongCoursePageEntity pageEntity) {
		if (entitys == null) {
			entitys = new ArrayList<RenderFunctionEntity>();
		}
		String data;
		List<RenderFunctionEntity> datas;
		if (pageEntity == null) {
			return entitys;
		} else {
			data = pageEntity.getData();
			if (data == null || "".equals(data)) {
				return entitys;
			} else {
				datas = FastJsonTool.getObjects(data,
						RenderFunctionEntity.class);
				if (datas != null && datas.size() > 0) {
					entitys.clear();
					entitys.addAll(datas);
					return entitys;
				} else {
					return entitys;
				}
			}
		}
	}

	private void createSingleView(final RenderFunctionEntity entity,
			RelativeLayout contentLayout) throws AppException {
		// Null, empty or unrecognised render types add no view.
		String type = entity.getRenderFunction();
		if (type != null && !"".equals(type)) {
			if ("renderText".equals(type)) {
				String content = entity.getContent();
				if (content != null && !"".equals(content)) {
					// Content holding an img tag shows only the first img element as a picture;
					// otherwise the text of its p elements is shown.
					if (content.contains("<img")) {
						Elements eles = HtmlParser.getElementByTag(content,
								"img");
						if (eles != null && eles.size() > 0) {
							ImageView imgView = new ImageView(context);
							imgView.setTag(context
									.getString(R.string.imageview_flag));
							RelativeLayout.LayoutParams params = setParams(
									entity, imgView);
							String imgUrl = HtmlParser.getImgUrl(eles.get(0));
							// Relative book paths are cut by a fixed 29 characters before
							// download; other URLs pass unchanged.
							if (imgUrl
									.startsWith("../../../../public/book/data/")) {
								// For example, "../../../../public/book/data/p1.png" becomes
								// "p1.png".
								loadbgImage(imgUrl.substring(29), imgView);
							} else {
								loadbgImage(imgUrl, imgView);
							}
							contentLayout.addView(imgView, params);
						}
					} else {
						Elements eles = HtmlParser.getElementByTag(content, "p");
						String contextStr = "";
						for (Element ele : eles) {
							// Each paragraph is cleaned to Jsoup's simpleText whitelist plus br,
							// and the pieces are joined in order.
							contextStr += Jsoup.clean(ele.outerHtml(), Whitelist
									.simpleText().addTags("br"));
						}
						TextView tv = new TextView(context);
						// A fixed 9 sp size that is not scaled by widthScale or heightScale.
						tv.setTextSize(9);
						contextStr = HtmlParser.replaceTags(contextStr);
						tv.setText(contextStr);
						RelativeLayout.LayoutParams params = setParams(entity,
								tv);
						contentLayout.addView(tv, params);
					}
				}
			} else if ("renderImage".equals(type)) {
				ImageView imgView = new ImageView(context);
				imgView.setTag(context.getString(R.string.imageview_flag));
				RelativeLayout.LayoutParams params = setParams(entity, imgView);
				// For example, "data/p1.jpg" is fetched as "p1.jpg".
				if (entity.getImageName().startsWith("data/")) {
					loadbgImage(entity.getImageName().substring(5), imgView);
				} else {
					loadbgImage(entity.getImageName(), imgView);
				}
				contentLayout.addView(imgView, params);
			} else if ("renderMultiImage".equals(type)) {
				final ViewFlipper mutilFlipper = new ViewFlipper(context);
				int width = Util.getIntFromString(entity.getWidth());
				int height = Util.getIntFromString(entity.getHeight());
				// These unscaled params are replaced by the scaled ones from setParams when the
				// flipper is added below.
				mutilFlipper.setLayoutParams(new RelativeLayout.LayoutParams(
						width, height));
				mutilFlipper.setFocusable(true);
				mutilFlipper.setAutoStart(true);
				// Flips every 3000 ms.
				mutilFlipper.setFlipInterval(3000);
				mutilFlipper.setInAnimation(AnimationUtils.loadAnimation(
						context, R.anim.left_in));
				mutilFlipper.setOutAnimation(AnimationUtils.loadAnimation(
						context, R.anim.left_out));
				mutilFlipper.startFlipping();
				String json = entity.getImages();
				if (json != null && !"".equals(json)) {
					List<MuitlImgItem> muitlImgs = FastJsonTool.getObjects(
							json, MuitlImgItem.class);
					for (MuitlImgItem item : muitlImgs) {
						// Only names starting with "data/" are loaded; each finished download
						// appends one child, so slide order follows completion order.
						if (item.getImageName().startsWith("data/")) {
							loadbgImage(item.getImageName().substring(5),
									mutilFlipper);
						}
					}
				}
				mutilFlipper.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// This only arms a click listener on the current slide, so the popup opens
						// on a later tap of that slide, not on this one.
						ImageView iv = (ImageView) mutilFlipper
								.getCurrentView();
						if (iv != null) {
							showBigImg(iv, ((BitmapDrawable) iv.getBackground())
									.getBitmap());
						}
					}
				});
				RelativeLayout.LayoutParams params = setParams(entity,
						mutilFlipper);
				contentLayout.addView(mutilFlipper, params);
			}
		}
	}

	/**
	 * Opens nothing itself; it registers a click that shows the popup, and with a null bitmap the
	 * click does nothing.
	 */
	private void showBigImg(ImageView imgView, final Bitmap bitmap) {
		imgView.setClickable(true);
		imgView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bitmap != null) {
					initPopWindow(bitmap);
				}
			}
		});
	}

	private void initPopWindow(Bitmap bitmap) {
		View contentView = View.inflate(getActivity(),
				R.layout.popup_bigimg, null);
		contentView.setBackgroundColor(getActivity().getResources().getColor(
				R.color.half_translation));
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		// Focusable so the popup receives input; it is closed by tapping its image.
		popupWindow.showAtLocation(this.frameLayout, Gravity.BOTTOM, 0, 0);
		ImageView imageView = (ImageView) contentView.findViewById(R.id.logo_b);
		Display display = getActivity().getWindowManager()
				.getDefaultDisplay();

		// The image is stretched to the display size less 300 by 200 pixels, without keeping its
		// aspect ratio; a 1280×800 display gives 980×600.
		int wid = display.getWidth() - 300;
		int hig = display.getHeight() - 200;
		Bitmap resizeBmp = Bitmap.createScaledBitmap(bitmap, wid, hig, true);

		Matrix matrix = new Matrix();
		// A zero rotation leaves the geometry of the resized bitmap unchanged.
		matrix.setRotate(0);

		Bitmap rotateBmp = Bitmap.createBitmap(resizeBmp, 0, 0, wid, hig,
				matrix, true);
		imageView.setImageBitmap(rotateBmp);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
	}

	private RelativeLayout.LayoutParams setParams(RenderFunctionEntity entity,
			View imgView) {
		// Sizes and offsets are parsed by getIntegerNumb and multiplied by the scales; for
		// example, "200px" with widthScale 1.5 gives 300. Position is set through setX and setY,
		// not margins. A missing value becomes -1 before scaling.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (getIntegerNumb(entity.getWidth()) * widthScale),
				(int) (getIntegerNumb(entity.getHeight()) * heightScale));
		imgView.setX((int) (getIntegerNumb(entity.getLeft()) * widthScale));
		imgView.setY((int) (getIntegerNumb(entity.getTop()) * heightScale));
		return params;
	}

	// Drops the two-character unit suffix before parsing the number
	private int getIntegerNumb(String meta) {
		// For example, "12px" gives 12. A value shorter than two characters, or with a non-numeric
		// rest, throws instead.
		if (meta != null && !"".equals(meta)) {
			return Integer.valueOf(meta.substring(0, meta.length() - 2));
		} else {
			return -1;
		}
	}

	/**
	 * Applies the replacements in the map's insertion order, each on the result of the previous
	 * one, so text inserted earlier can be matched by a later key. An empty map returns the
	 * content unchanged.
	 */
	private String replaceCycle(LinkedHashMap<String, String> linkHashMap,
			String content) {
		if (linkHashMap.size() > 0) {
			String key;
			String value;
			String result = content;
			for (Iterator<String> it = linkHashMap.keySet().iterator(); it
					.hasNext();) {
				key = it.next();
				value = linkHashMap.get(key);
				result = changeContent(result, key, value);
			}
			return result;
		} else {
			return content;
		}
	}

	private String changeContent(String content, String key, String value) {
		if (content.contains(key)) {
			// replaceAll treats key as a regular expression and value as a replacement pattern, so
			// characters like $ and \ in them are special.
			return content.replaceAll(key, value);
		} else {
			return content;
		}
	}

	private String getMatcherStr(String imgSource, String RegEx) {
		if (imgSource != null && RegEx != null) {
			Pattern pattern = Pattern.compile(RegEx);
			Matcher matcher = pattern.matcher(imgSource);
			if (isMatcher(imgSource, RegEx)) {
				int start = matcher.start();
				int end = matcher.end();
				return imgSource.substring(start + 5, end - 1);
			}
		}
		return null;
	}

	/**
	 * True when RegEx occurs anywhere in imgSource, since find is used rather than a full match; a
	 * null argument gives false.
	 */
	private boolean isMatcher(String imgSource, String RegEx) {
		if (imgSource != null && RegEx != null) {
			Pattern pattern = Pattern.compile(RegEx);
			Matcher matcher = pattern.matcher(imgSource);
			if (matcher.find()) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * Download failures are caught and printed, leaving the bitmap null. The result code is 1 for
	 * a ViewFlipper and 0 for an ImageView, and any other view keeps Message's default of 0.
	 */
	private void loadbgImage(final String name, final View view)
			throws AppException {
		new AsyncTask<View, Void, Message>() {

			@Override
			protected Message doInBackground(View... params) {
				Message msg = new Message();
				Bitmap bitmap = null;
				try {
					bitmap = appContext.downLoadImage(appContext, name,
							Url.IMGIp, true, true, ((BaseActivity) context).baseHandler);
				} catch (AppException e) {
					e.printStackTrace();
				}
				if (view instanceof ImageView) {
					msg.what = 0;
				} else if (view instanceof ViewFlipper) {
					msg.what = 1;
				}
				msg.obj = bitmap;
				return msg;
			}

			@Override
			protected void onPostExecute(Message result) {
				super.onPostExecute(result);
				Bitmap bitmap = (Bitmap) result.obj;
				// Only views tagged with imageview_flag get the enlarge-on-tap listener; the
				// flipper has no tag.
				if (context.getString(R.string.imageview_flag).equals(
						(String) view.getTag())) {
					showBigImg((ImageView) view, bitmap);
				}
				switch (result.what) {
				case 0:
					view.setBackgroundDrawable(new BitmapDrawable(bitmap));
					break;
				case 1:
					// Each flipper slide is a fresh ImageView inflated from hudong_imageview and
					// appended at the end.
					ImageView imageView = (ImageView) View.inflate(context,
							R.layout.hudong_imageview, null);
					imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
					((ViewFlipper) view).addView(imageView);
					break;
				}

			}
		}.execute(view);
	}

	private void getScreenSize() {
		WindowManager wm = getActivity().getWindowManager();
		Display display = wm.getDefaultDisplay();
		// A display twice as wide as Constant.width gives a widthScale of 2.0.
		widthScale = calculateWidth(display.getWidth());
		heightScale = calculateHeight(display.getHeight());
	}

	private double calculateWidth(int realWid) {
		// Multiplying by 1.0 forces floating-point division; integer division would turn a ratio
		// of 1.5 into 1.
		return (realWid * 1.0) / Constant.width;
	}

	private double calculateHeight(int realHeight) {
		return (realHeight * 1.0) / Constant.height;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hudongcourse_fragment:
			// The callback must be set through setCallback before the user can click, or this
			// dereferences null.
			this.callback.fullScreen();
			break;

		}

	}

	public PagerCallback getCallback() {
		return callback;
	}

	public void setCallback(PagerCallback callback) {
		this.callback = callback;
	}

	public interface PagerCallback {
		void fullScreen();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ToastUtil.getInstance(getActivity()).cancelToast();
	}
}
