/*
 * Shows the "message" argument as rich text in a WebView, after passing it through
 * Tools.encodeUTF8, and destroys the WebView when the fragment is destroyed.
 */
package com.elberio.cfeduplatform.Activity.freeCourse.operate;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.util.freeCourse.RichText;
import com.elberio.cfeduplatform.util.freeCourse.Tools;

public class FreeCourseOperateIntroduceFragment extends Fragment
{

	private WebView body;
	
	@Override
	public View onCreateView (LayoutInflater inflater, ViewGroup container,
	        Bundle savedInstanceState)
	{
		View view = View.inflate(getActivity(), R.layout.fragment_freecourse_operator_introduce, null);
		body = (WebView)view.findViewById(R.id.freecourseoperate_body);
		Bundle bundle = getArguments();
		String message = bundle.getString("message");
		
		RichText.RichTextByWebview(getActivity(), Tools.encodeUTF8(message), body);
		
		return view;
	}

	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		// The WebView's child views are removed and the WebView destroyed; the field is then set
		// to null, so this runs only once.
		if(this.body != null){
			this.body.removeAllViews();
			this.body.destroy();
			this.body = null;
		}
	}
	
}
