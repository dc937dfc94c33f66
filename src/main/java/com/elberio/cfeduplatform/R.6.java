package com.elberio.cfeduplatform;

public final class R {
	public static final class styleable {
		
		public static final int InputView_RCStyle = 0;
		//编辑内容
		public static final int[] InputView =new int[]{0x7f010004};
		
		public static final int RCViewFlow_RCSideBuffer = 0;
		public static final int[] RCViewFlow =new int[]{0x7f010005};
		
		/**
		  CircleFlowIndicator style attributes
	  	<ul>
	  	<li>{@link #RCCircleFlowIndicator_RCActiveColor}</li>
	  	<li>{@link #RCCircleFlowIndicator_RCInactiveColor}</li>
	  	<li>{@link #RCCircleFlowIndicator_RCRadius}</li>
	  	<li>{@link #RCCircleFlowIndicator_RCSpacing}</li>
	  	<li>{@link #RCCircleFlowIndicator_RCCentered}</li>
	  	<li>{@link #RCCircleFlowIndicator_RCFadeOut}</li>
	  	<li>{@link #RCCircleFlowIndicator_RCInactiveType}</li>
	  	<li>{@link #RCCircleFlowIndicator_RCActiveType}</li>
	  	<li>{@link #RCCircleFlowIndicator_RCSnap}</li>
		</ul>
		*/
		public static final int RCCircleFlowIndicator_RCActiveColor = 0;
		public static final int RCCircleFlowIndicator_RCInactiveColor = 1;
		public static final int RCCircleFlowIndicator_RCRadius = 2;
		public static final int RCCircleFlowIndicator_RCSpacing =3;
		public static final int RCCircleFlowIndicator_RCCentered = 4;
		public static final int RCCircleFlowIndicator_RCFadeOut = 5;
		public static final int RCCircleFlowIndicator_RCInactiveType = 6;
		public static final int RCCircleFlowIndicator_RCActiveType = 7;
		public static final int RCCircleFlowIndicator_RCSnap = 8;
		
		public static final int[] RCCircleFlowIndicator = new int[]{0x7f010006,0x7f010007,0x7f010008,0x7f010009,0x7f01000a,0x7f01000b,0x7f01000c,0x7f01000d,0x7f01000e};
		
		//AsyncImageView
		public static final int AsyncImageView_RCMinShortSideSize = 0;
		public static final int AsyncImageView_RCCornerRadius = 1;
		public static final int AsyncImageView_RCShape = 2;
		public static final int AsyncImageView_RCDefDrawable = 3;
		
		public static final int[] AsyncImageView = new int[]{0x7f010000,0x7f010001,0x7f010002,0x7f010003};
		
		
		//SuperListView
		public static final int SuperListView_nomessage = 0x0;
		public static final int SuperListView_networkerror = 0x1;
		public static final int SuperListView_mainlayout = 0x2;
		public static final int[] SuperListView = new int[]{0x7f01000f,0x7f010010,0x7f010011};
	
		
		 //自定义进度球  
		public static final int ProgressView_widthBianKuang = 0;
	    public static final int ProgressView_colorBianKuang = 1;
	    public static final int ProgressView_morenColor = 2;
	    public static final int ProgressView_xiazaiColor = 3;
	    public static final int ProgressView_textColor = 4;
	    public static final int ProgressView_textSize = 5;
	    public static final int[] ProgressView =new int[]{0x7f010012,0x7f010013,0x7f010014,0x7f010015,0x7f010016,0x7f010017};
		
		
	    //按钮
	    public static final int MyRadioButton_text = 0;
	    public static final int MyRadioButton_status = 1;
	    public static final int MyRadioButton_checkedpic = 2;
	    public static final int MyRadioButton_uncheckedpic = 3;
	    public static final int MyRadioButton_checkedtextcolor = 4;
	    public static final int MyRadioButton_uncheckedtextcolor = 5;
	    public static final int[] MyRadioButton=new int[]{0x7f010018,0x7f010019,0x7f01001a,0x7f01001b,0x7f01001c,0x7f01001d};
	    
	    
	}
}
