/*
 * Fills a course list where each FreeCourseEntity row shows an icon picked by its content type, a
 * title, and a description rendered as rich text in a WebView. Rows are recycled through a
 * ViewHolder kept in the view's tag. The constructor takes a loading animation and its overlay
 * layout. When the WebView bound at the last child index finishes a page, a background thread
 * waits one second and posts message 0 to the handler, which stops the animation and hides the
 * overlay. loadData swaps in a new list and triggers a redraw.
 */
package com.elberio.cfeduplatform.adapter;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;
import com.elberio.cfeduplatform.util.freeCourse.RichText;
import com.elberio.cfeduplatform.util.freeCourse.Tools;

import java.util.ArrayList;
import java.util.List;

public class FreeCourseAdapter extends BaseAdapter {

	private List<FreeCourseEntity> freeCourseEntities;
	private Activity context;

	private AnimationDrawable refreshDrawable;
	private RelativeLayout loadLayout;
	/**
	 * Built with no looper argument, so it runs on the thread that created the adapter and may
	 * touch views there. Only what 0 has an effect.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 0:
				refreshDrawable.stop();
				loadLayout.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		};
	};

	public FreeCourseAdapter(Activity context,
			AnimationDrawable refreshDrawable, RelativeLayout loadLayout)
	{

		this.context = context;
		this.freeCourseEntities = new ArrayList<FreeCourseEntity>();
		this.refreshDrawable = refreshDrawable;
		this.loadLayout = loadLayout;
	}

	/**
	 * Keeps the given list by reference. It returns true once observers are notified, and false
	 * only when a NullPointerException escapes the notify call.
	 */
	public boolean loadData(List<FreeCourseEntity> freeCourseEntities)
	{
		try
		{
			this.freeCourseEntities = freeCourseEntities;
			this.notifyDataSetChanged();
			return true;
		} catch (NullPointerException e)
		{
			System.err.println("FreeCourseAdapter.loadData()");
			e.printStackTrace();
			return false;
		}
	}

	@Override
	public int getCount()
	{
		return freeCourseEntities.size();
	}

	@Override
	public Object getItem(int position)
	{
		return freeCourseEntities.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			final ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.free_course_list_item,
					null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.free_function_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.free_function_name);
			holder.describe = (WebView) convertView
					.findViewById(R.id.free_function_discribe);
			holder.format = (RelativeLayout) convertView
					.findViewById(R.id.free_content);
			holder.edge = (LinearLayout) convertView
					.findViewById(R.id.free_title_line);
			holder.wide = (LinearLayout) convertView
					.findViewById(R.id.free_wide_line);
			convertView.setTag(holder);
		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Returning true consumes every long click on the description, so a long press there
		// triggers nothing further.
		holder.describe.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v)
			{
				return true;
			}
		});
		
		FreeCourseEntity function = freeCourseEntities.get(position);
		
		int degree = function.getDegree();
		// Only degree 1 shows the wide separator line. Any other value hides it, which also clears
		// the line left on a recycled row.
		if (degree == 1)
		{
			holder.wide.setVisibility(View.VISIBLE);
		} else
		{
			holder.wide.setVisibility(View.GONE);
		}
		setIconForCourseList(holder.icon, function);

		holder.name.setText(function.getCdetailtitle());
		holder.describe.setLayerType(View.LAYER_TYPE_SOFTWARE, null);// 不经过GPU
		holder.describe.setTag(function.getId());

		holder.describe.setLongClickable(false);
		holder.describe.cancelLongPress();
		
		String content = function.getBewrite();
		
		// Descriptions that mention .mp4 or .mp3 drop any earlier touch listener, keep the
		// WebView's default touch handling and request focus. All other descriptions get a
		// listener that turns a tap into a list item click.
		if (content.contains(".mp4") || content.contains(".mp3"))
		{
			holder.describe.setOnTouchListener(null);
			holder.describe.setEnabled(true);
			holder.describe.requestFocus();
		} else
		{
			holder.describe.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					boolean returnValue = false;
					switch (event.getAction())
					{
					// On finger up the touch is consumed and re-sent as an item click on this row,
					// with the WebView as the clicked view and 0 as the id. Down and move return
					// false, so the WebView still handles them.
					case MotionEvent.ACTION_UP:
						returnValue = true;
						// Requires the parent to be a ListView; any other parent makes this cast
						// throw.
						ListView webList = (ListView) parent;
						webList.setLongClickable(false);
						webList.cancelLongPress();
						webList.performItemClick(holder.describe, position, 0);
						break;
					case MotionEvent.ACTION_CANCEL:
						returnValue = true;
						break;
					}
					return returnValue;
				}
			});
		}

		// The content is stripped of empty paragraph and break tags, passed through
		// Tools.encodeUTF8, and handed to RichText to render into this row's WebView.
		RichText.RichTextByWebview(context, Tools.encodeUTF8(toTirm(content)),
				holder.describe);
		
		
		// The description shows only when is_dis_bewrite is "1" and the raw description is not
		// empty. Otherwise the WebView is hidden even though content was just loaded into it.
		if (function.getIs_dis_bewrite().equals("1")
				&& !function.getBewrite().equals(""))
		{
			holder.describe.setVisibility(View.VISIBLE);
		} else
		{
			holder.describe.setVisibility(View.GONE);
		}

		// Rows of type "tag" act as headings, with an orange-red title, no icon, a disabled
		// description and a focusable row. Other rows reset each of these so that a recycled view
		// drops the heading styling.
		if (function.getContent_type() != null
				&& function.getContent_type().equals("tag"))
		{
			holder.name.setTextColor(0xffef5014);
			holder.icon.setVisibility(View.GONE);
			holder.format.setFocusable(false);
			holder.describe.setEnabled(false);
			holder.describe.setFocusable(false);
			convertView.setFocusable(true);
		} else
		{
			holder.name.setTextColor(0xff000000);
			holder.icon.setVisibility(View.VISIBLE);
			holder.format.setFocusable(false);
			holder.describe.setEnabled(true);
			holder.describe.setFocusable(false);
			convertView.setFocusable(false);
		}

		// Compares against the number of child views now in the parent, not the item count. For
		// example, with 6 children on screen, the row at position 5 gets the client. The client
		// stays on that WebView when it is recycled.
		if (position == parent.getChildCount() - 1)
		{

			holder.describe.setWebViewClient(new WebViewClient() {

				@Override
				public void onPageFinished(WebView view, String url)
				{
					super.onPageFinished(view, url);
					// The one-second wait runs off the UI thread. The handler brings the hide step
					// back to the thread that owns the views.
					new Thread(new Runnable() {
						@Override
						public void run()
						{
							try
							{
								Thread.sleep(1000);
								handler.sendEmptyMessage(0);
							} catch (InterruptedException e)
							{
								e.printStackTrace();
							}

						}
					}).start();
				}
			});
		}
		return convertView;
	}

	private class ViewHolder {
		private ImageView icon;
		private TextView name;
		private WebView describe;
		private RelativeLayout format;
		private LinearLayout edge;
		private LinearLayout wide;
	}

	// 对应不同的类型显示不同的图标
	private void setIconForCourseList(ImageView freeFunctionIcon,
			FreeCourseEntity function)
	{

		// A null type, like types not listed, leaves the ImageView as it was, so a recycled
		// row keeps its earlier icon.
		String type = function.getContent_type();
		if (type == null)
		{
			return;
		}

		// Each listed type maps to its own drawable. "tag" sets the white color resource as the
		// image, and an empty string gets the system-operation drawable.
		if (type.equals("tests"))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_exam));
		} else if (type.equals("discuss"))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_discuss));
		} else if (type.equals("survey"))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_investigate));
		} else if (type.equals("works"))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_homework));
		} else if (type.equals("sitenow"))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_operate));
		} else if (type.equals("hdresource"))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_interaciton));
		} else if (type.equals("tag"))
		{
			freeFunctionIcon.setImageResource(R.color.white);
		} else if (type.equals("richtext"))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_rich_text));
		} else if (type.equals("files"))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_file));
		} else if (type.equals("folder"))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_folder));
		} else if (type.equals("flash"))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_flash));
		} else if (type.equals(""))
		{
			freeFunctionIcon.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.free_course_system_operate));
		}
	}

	/**
	 * 过滤空的段落和换行html标签
	 */
	private String toTirm(String html)
	{
		// Null or empty input returns an empty string rather than null.
		if (html == null || html.length() <= 0)
		{
			return "";
		}

		// The <p><br/></p> pattern is removed first, then the bare tags. For example,
		// "<p><br/></p>text<br>" ends as "text". None of the patterns contains regex
		// metacharacters, so replaceAll matches them literally.
		String result = html.replaceAll("<p><br/></p>", "");
		result = result.replaceAll("<br/>", "");
		result = result.replaceAll("<p></p>", "");
		return result.replaceAll("<br>", "");
	}
}
