/*
 * Lays out a collapsible, scrollable course outline as a custom ViewGroup. setData builds one row
 * view per lesson entity and one header per chapter, adding each chapter header after that
 * chapter's rows. onMeasure records every child's height, and onLayout places the children from
 * those heights, the scroll offset moveYOffset and each chapter's collapse amount in
 * listItemHeightL, pinning the current chapter's header to the top. Touches passing through
 * onInterceptTouchEvent change moveYOffset. A tap on a header starts a background thread that
 * steps listItemHeightL (and, for chapter 0, moveYOffset) and posts RESH to the handler so layout
 * runs every 50 ms; row taps go to MoocViewCallBack.
 */
package com.elberio.cfeduplatform.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 目录自定义视图
 */
public class MoocView extends ViewGroup implements View.OnClickListener {
    private int totalWidth = 0;//本视图总宽度
    private int totalHeight = 0;//项目总高度
    private int viewGroupHeight = 0;//本视图总高度
    private int moveYOffset = 0;//视图层移动的总位移
    private double kuoDaNumber = 1;//对滑动速度扩大的倍数,此值应为1（具体自己可以测试）
    /**
     * Row count per chapter in data order; with [3,2,3] the children are rows 0-2, header 3, rows
     * 4-5, header 6, rows 7-9, header 10, and the index helpers below walk this list to map a
     * child index to its chapter.
     */
    private List<Integer> listItemNumber = new ArrayList<Integer>();//每一节有多少个项目    1节  2节  3节 
    private List<Integer> listItemHeight = new ArrayList<Integer>();//每一个项目单独的高度
    /**
     * true while a chapter's rows are shown; startZhanKai collapses when true and expands when
     * false, flipping the value when its animation ends.
     */
    private List<Boolean> listItemZhanKai = new ArrayList<Boolean>();// 标题是否展开
    /**
     * Collapse target per chapter: the chapter's row heights plus 2, filled once on the first
     * layout that has chapter counts.
     */
    private List<Integer> listItemTotalHeight = new ArrayList<Integer>();//每一个标题项目对应的子项目高度和   每一节的总高度
    /**
     * Current upward shift of each chapter's rows, from 0 (fully shown) to the matching
     * listItemTotalHeight value (fully collapsed); written by the animation threads and read by
     * onLayout.
     */
    private List<Integer> listItemHeightL = new ArrayList<Integer>();//每一个标题的子项目的高度实时变化的集合
    private int downY = 0;//记录每次点击的按下的Y坐标
    private boolean isOnclick = true; //判断是否直接点击或滑动
    private int startY = 0;//判断按下的位置和弹起的位置是否相同，相同则为点击事件
    private boolean isZhiXingMove = false;//判断执行滑动了没
    private int step = 50;//线程展开和收缩的步长
    private final int RESH = 1;//线程中的刷新页面
    private Handler handler;
    /**
     * Index in the entity list where each chapter's block begins, counting count+1 slots per
     * chapter: [3,2,3] gives [0,4,7]; setData does not turn those entities into rows.
     */
    private List<Integer> titleNUmberTemp = new ArrayList<Integer>();//每一个标题对应到每项视图的第一个位置记录
    /**
     * Child index of each chapter header, which sits after its rows: [3,2,3] gives [3,6,10]; also
     * the last child of each block when block heights are summed.
     */
    private List<Integer> titleNUmberTemp1 = new ArrayList<Integer>();//每一个标题对应到每项视图的标题位置或最后一个位置记录
    private MoocViewCallBack moocViewCallBack;

    /**
     * Builds one row from the entity's content type: "part" gives a section header, "video" a
     * lesson row showing its duration, and each other listed type a lesson row with a fixed label.
     */
    private void addItemView(FreeCourseEntity freecourseEntity) {//向本视图中添加每项目的视图
        // 课时号 标题 右边显示类型  
        View v = null;

        String type = freecourseEntity.getContent_type();

        if ("part".equals(type)) {//标题
            v = addJieTitle(freecourseEntity.getNumber(), freecourseEntity.getCdetailtitle());
        } else if ("video".equals(type)) {//视频
            String ctime = "";
            // getCtime must hold a plain integer count of seconds, otherwise parseInt throws
            // NumberFormatException.
            int s = Integer.parseInt(freecourseEntity.getCtime());
            // Minutes are not split into hours: 3725 seconds gives "62:05".
            if (s >= 60) {//时间显示
                // True when the seconds part is 10 or more, so it needs no padding zero.
                if ((s % 60) / 10 > 0) {
                    // Minutes under ten get a leading "0": 125 gives "02:05" and 75 gives "01:15".
                    // Under a minute, 45 gives "00:45" and 7 gives "00:07".
                    ctime = (s / 60 < 10 ? "0" : "") + s / 60 + ":" + s % 60;
                } else {
                    ctime = (s / 60 < 10 ? "0" : "") + s / 60 + ":" + "0" + s % 60;
                }
            } else {
                if (s / 10 > 0) {
                    ctime = "00:" + s;
                } else {
                    ctime = "00:0" + s;
                }
            }

            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), ctime);
        } else if ("richtext".equals(type)) {//图文
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "图文");
        } else if ("doc".equals(type)) {//doc
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "文档");
        } else if ("hdresource".equals(type)) {//hdresource
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "互动资源");
        } else if ("discuss".equals(type)) {//discuss
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "讨论");
        } else if ("survey".equals(type)) {//survey
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "调查");
        } else if ("works".equals(type)) {//works
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "作业");
        } else if ("sysdeal".equals(type)) {//sysdeal
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "系统操作");
        } else if ("sitenow".equals(type)) {//sitenow
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "现场实操");
        } else if ("tests".equals(type)) {//tests
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "测验");
        } else if ("flash".equals(type)) {//flash
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "Flash");
        } else if ("scorm".equals(type)) {//scorm
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "SCORM");
        } else if ("files".equals(type)) {//files
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "文件");
        } else if ("folder".equals(type)) {//folder
            v = addMessage(String.valueOf(freecourseEntity.getNumber()), freecourseEntity.getCdetailtitle(), "文件夹");
        }

        // A type not matched above leaves v null, so that entity adds no child.
        if (v != null) {
            v.setOnClickListener(this);
            // Id 123 marks a row for onClick, which then hands the tagged entity to the callback;
            // chapter headers use 124 instead.
            v.setId(123);
            v.setTag(freecourseEntity);
            addView(v);
        }
    }

    public MoocView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // The three- and four-argument constructors ignore attrs and style and pass null
        // attributes on.
        this(context, null);
    }

    public MoocView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, null);
    }

    public MoocView(Context context) {
        this(context, null);
    }

    public MoocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Created with no looper argument, so it runs on the constructing thread's looper; the
        // animation threads send RESH here so requestLayout runs on that thread instead of their
        // own.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case RESH:
                        requestLayout();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 获取总宽高
        int widthSpenSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSpenSize = MeasureSpec.getSize(heightMeasureSpec);//这里无论传入什么模式 最终拿到的都是父类提供的宽或高。

        totalWidth = widthSpenSize;
        viewGroupHeight = heightSpenSize;
        //每一个子视图的测量
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        // Rebuilt on every measure in child order; onLayout and the block-height helpers index it
        // by child position, and totalHeight (all children, ignoring collapse) bounds scrolling in
        // yueJie.
        totalHeight = 0;
        listItemHeight.clear();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = getChildAt(i);
            int itemViewHeight = itemView.getMeasuredHeight();
            listItemHeight.add(itemViewHeight);
            totalHeight = totalHeight + itemViewHeight;
        }
        setMeasuredDimension(widthSpenSize, heightSpenSize);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        //第一次摆放时，就设置好每个标题下所有项目高度的初始值
        if (listItemTotalHeight.size() == 0) {
            // Runs only while listItemTotalHeight is empty, so later measures do not refresh these
            // totals.
            int len = listItemNumber.size();
            for (int i = 0; i < len; i++) {
                // The extra 2 pixels let a fully collapsed row slide past its header's top: when
                // the last row is as tall as the first child, its top ends 2 pixels above the
                // header and the strict test in isChildViewInVisible hides it.
                listItemTotalHeight.add(getTitleItemHeight(i) + 2);
                listItemHeightL.add(0);
            }
        }
        //Y的偏移
        int yPoint = 0;
        yPoint += moveYOffset;
        //加上子视图的第一个高度
        if (listItemHeight.size() > 0) {
            // The first child's height is the gap kept above each chapter's rows for its header:
            // rows of chapter k start that far below the summed earlier blocks, while header k
            // sits exactly at that sum.
            yPoint += listItemHeight.get(0);
        }
        int countView = getChildCount();
        //拿到标题位置
        int titleNumber = getTitleNumber(moveYOffset);
        int titleXOffset = 0;
        if (countView != 0) {
            // 1000 means the current block's end is not within one header height of the top;
            // otherwise the pinned header is pushed up. Example: header 40, block 0 ends at 200,
            // scrolled 180: getTitleXOffset gives 20, titleXOffset is 20, and the header's bottom
            // meets block 1's top at 20.
            if (getTitleXOffset(titleNumber) == 1000) {
                titleXOffset = 0;
            } else {
                titleXOffset = listItemHeight.get(getTitlePosition(titleNumber)) - getTitleXOffset(titleNumber);
            }
        }
        for (int i = 0; i < countView; i++) {//摆放在数据源中的顺序。
            View itemView = getChildAt(i);
            int itemViewHeight = itemView.getMeasuredHeight();
            // Past the last block no child is laid out, so children keep their previous positions.
            if (titleNumber == -1) {//滑动位置找不到对应的标题时不摆放
            } else {
                int titleChildNumber = getChildTitleNumber(i);
                int l1 = 0;
                int t1 = 0;
                int r1 = 0;
                int b1 = 0;
                // Only the current chapter's header is pinned to the top; its position ignores
                // listItemHeightL.
                if (titleNumber == titleChildNumber && isChildTitle(i)) {//标题视图摆放
                    //标题位置粘连在屏幕
                    //如果前面有高度卡住了，要让即将结束的视图上面有一个位移
                    l1 = 0;
                    t1 = 0 - titleXOffset;
                    //反向
                    r1 = l1 + totalWidth;
                    b1 = t1 + itemViewHeight;
                    //高度总增加
                    yPoint += itemViewHeight;
                } else if (isChildTitle(i)) {//首次标题视图摆放
                    //实时改变完标题子视图的高度要及时在外面改变好高度值
                    l1 = 0;
                    // Other headers sit at the summed heights of earlier blocks, shifted by the
                    // scroll and raised by the collapse of earlier chapters, not by their own.
                    t1 = getTotleHeight(titleChildNumber) + moveYOffset - getChildViewOffsetT(i);
                    //反向
                    r1 = l1 + totalWidth;
                    b1 = t1 + itemViewHeight;
                    //高度总增加
                    yPoint += itemViewHeight;
                } else {//目录子视图
                    // Rows are raised by the collapse of their own chapter and every earlier one,
                    // so collapsing a chapter slides its rows under its header and lifts
                    // everything after; the header comes later in child order, so it is drawn over
                    // the sliding rows.
                    l1 = 0;
                    //正向
                    t1 = yPoint - getChildViewOffset(i);
                    //反向
                    r1 = l1 + totalWidth;
                    b1 = t1 + itemViewHeight;
                    //高度总增加
                    yPoint += itemViewHeight;

                    // Rows whose top has passed above their header's top are hidden; rows only
                    // partly under the header stay visible.
                    if (isChildViewInVisible(i, t1)) {//如果要摆放的子视图前面的标题没展开，那么就动它，让它不显示
                        itemView.setVisibility(View.INVISIBLE);
                    } else {//否则就显示
                        itemView.setVisibility(View.VISIBLE);
                    }
                }
                itemView.layout(l1, t1, r1, b1);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // getY 得到的是Y坐标（相对于当前父类）-getRawY 得到的是Y坐标（屏幕左上角为起点的总坐标）
        int y = (int) (ev.getY() * kuoDaNumber);
        // Both flags are reset on every event, so a tap's ACTION_UP always returns false.
        isZhiXingMove = false;
        isOnclick = true;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Anchors the finger to the current offset: pressing at 300 with moveYOffset -100
                // stores 400, so moving to 250 gives moveYOffset -150.
                downY = y - moveYOffset;//记录按下的点
                // Returning false on a down leaves the touched child as the gesture's target, so
                // later events still pass through here.
                isOnclick = false;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                moveYOffset = y - downY;//不改变相对位置坐标    跟着手指走该改变y的值
                //处理结束边界
                yueJie();//处理边界
                requestLayout();//重新摆放视图            
                // Scrolling is done here directly and the move still returns false, so the child
                // keeps receiving the gesture.
                isOnclick = false;
                isZhiXingMove = true;
                break;

            case MotionEvent.ACTION_UP:
                moveYOffset = y - downY;
                yueJie();//处理边界
                requestLayout();
                // A release at the same y as the press is a tap: not intercepting lets the child
                // get the up and fire its click listener.
                if (startY == y) {//点击，交给子视图处理
                    return isZhiXingMove;
                }
                // Any other release is intercepted, which cancels the child's gesture so a drag
                // does not click.
                isOnclick = true;
                break;
        }
        return isOnclick;
    }

    public void setMoocViewCallBack(MoocViewCallBack moocViewCallBack) {
        this.moocViewCallBack = moocViewCallBack;
    }

    public interface MoocViewCallBack {//项目点击回调

        void setMoocViewItemOnClick(FreeCourseEntity courseEntity, View view);
    }

    @Override
    public void onClick(View v) {
        // The ids set in addItemView (123, rows) and addTitleView (124, chapter headers) pick the
        // action; a header's tag is its child index, a row's tag its entity.
        switch (v.getId()) {
            case 124:
                int p = (int) v.getTag();
                startZhanKai(p);
                break;
            case 123:
                FreeCourseEntity freeCourse = (FreeCourseEntity) v.getTag();
                if (moocViewCallBack != null) {
                    moocViewCallBack.setMoocViewItemOnClick(freeCourse, v);
                }
                break;
        }

    }

    private void startZhanKai(int position) {
        // Converts the header's child index to its chapter number, or -1 for any other index.
        final int po = getListPositoin(position);
        // 选择指定的子视图  开启不断重新刷新页面的线程   ---不断的改变某一个单独视图的高
        // 方案A 由小变大    方案B 由大变小  根据标题的状态，选择方案
        if (po == -1) {//不是标题位置则不处理
            return;
        }
        // true means the rows are shown, so this thread collapses them by raising
        // listItemHeightL[po] by step every 50 ms.
        if (listItemZhanKai.get(po)) { //方案A 由小变大
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Each expanding thread has its own end flags.
                    boolean flag = false;//判断展开和收缩的线程结束没
                    boolean fuzhiFlag = false;//赋值线程是否结束
                    while (true) {
                        if (flag && fuzhiFlag) {//判断结束条件
                            break;
                        }
                        int tem = listItemHeightL.get(po);
                        tem += step;
                        //到达边界该怎么办
                        if (listItemTotalHeight.get(po) - tem <= step) {//此时瞬间到达最顶端,重新赋值
                            tem = listItemTotalHeight.get(po);
                            flag = true;
                            listItemZhanKai.remove(po);
                            listItemZhanKai.add(po, false);
                        }
                        //高度总值变化，判断是否由位移
                        int typeTop = po;
                        // Collapsing chapter 0 also scrolls down by step per tick until
                        // moveYOffset reaches 0, and the loop ends only when height and scroll are
                        // both done; for other chapters the scroll is left alone.
                        if (typeTop == 0) {
                            moveYOffset += step;
                            //滑动视图最高处处理
                            if (moveYOffset >= 0) {//保持顶端可以显示标题
                                moveYOffset = 0;
                                fuzhiFlag = true;
                            }
                        } else {
                            fuzhiFlag = true;
                        }
                        // Setting the same index keeps the list size and order.
                        listItemHeightL.set(po, tem);
                        //要改变整个子视图高度了
                        Message msg = new Message();
                        msg.what = RESH;
                        // Layout must run on the handler's thread, so each tick only posts RESH.
                        handler.sendMessage(msg);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else {
            // Expanding thread: lowers listItemHeightL[po] by step per tick; from 302 it goes 252,
            // 202, 152, 102, 52, then 0, and marks the chapter as shown again.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean flag = false;
                    while (true) {
                        if (flag) {//判断结束条件
                            break;
                        }
                        int tem = listItemHeightL.get(po);
                        tem -= step;
                        //到达边界该怎么办
                        if (tem <= step) {//此时瞬间到达最顶端,重新赋值
                            tem = 0;
                            flag = true;
                            listItemZhanKai.remove(po);
                            listItemZhanKai.add(po, true);
                        }
                        listItemHeightL.set(po, tem);
                        //要改变整个子视图高度了
                        Message msg = new Message();
                        msg.what = RESH;
                        handler.sendMessage(msg);
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * 判断某个位置的项目视图是否被所属标题遮住而不可见
     *
     * @param position 子视图位置
     * @param itemY    子视图的顶部坐标
     * @return 是否不可见
     */
    private boolean isChildViewInVisible(int position, int itemY) {
        int titleNumber = getChildTitleNumber(position);
        //拿到标题的起始位置
        int titlePosition = titleNUmberTemp.get(titleNumber);
        // Same formula onLayout uses for a header that is not pinned; titlePosition only selects
        // the chapter for getChildViewOffsetT.
        int tilteY = getTotleHeight(titleNumber) + moveYOffset - getChildViewOffsetT(titlePosition);
        if (itemY < tilteY) {//当前项目的位置比所属的标题高
            return true;
        }
        return false;
    }

    /**
     * @param position
     * @return 有的子项目被卡住要减去一点
     */
    private int getChildViewOffsetT(int position) {
        // Sums the collapse of every chapter before this child's chapter; with listItemHeightL
        // [302,0,0] any child of chapter 1 or 2 gets 302.
        int titleIndex = getChildTitleNumber(position);
        int totalTemp = 0;
        for (int i = 0; i < titleIndex; i++) {
            int temp = listItemHeightL.get(i);
            totalTemp += temp;
        }
        return totalTemp;
    }

    //子项目的顶部坐标y
    private int getChildViewOffset(int position) {
        // Unlike getChildViewOffsetT this includes the child's own chapter, which is what slides a
        // chapter's rows under its header.
        int titleIndex = getChildTitleNumber(position);
        int totalTemp = 0;
        for (int i = 0; i <= titleIndex; i++) {
            int temp = listItemHeightL.get(i);
            totalTemp += temp;
        }
        return totalTemp;
    }

    /**
     * @param position 点击滑动是拿到的标题
     * @return 点击的标题转化成真实的标题
     */
    private int getListPositoin(int position) {
        // 遍历不断 (index+1) - var(x1,x2,x3)集合 变化比较  或者直接对集合存过来的数据直接加上1,符合集合变化比较
        //所以在装载数据时，数据变化其中的数据并存到集合中供从这取数据下面直接可用
        int totalForList = listItemNumber.size();
        // With counts [3,2,3], position 3 gives 0, 6 gives 1 and 10 gives 2; each chapter moves
        // the running start on by count+1 for its rows and header.
        int totalTemp = 0;
        for (int i = 0; i < totalForList; i++) {
            //利用总位置减去每个数据源的长度加上1（因为一节有3个，可是在layout所有视图摆放的时候给了每个标题1的位置，这样就可以知道哪个节点是标题了）
            if (position == totalTemp + listItemNumber.get(i)) {
                return i;
            }
            totalTemp += listItemNumber.get(i) + 1;
        }
        return -1;
    }

    /**
     * 一个节点下面的项目和
     *
     * @param titleNumber 第几个标题
     * @return 节点下项目高度之和
     */
    private int getTitleItemHeight(int titleNumber) {
        // Block height minus the header's height, that is the rows only.
        return getTotleTitleHeight(titleNumber) - listItemHeight.get(titleNUmberTemp1.get(titleNumber));
    }

    /**
     * @param titleNumber 第几个标题
     * @return 标题的总高度和标题包含下面的项目高度
     */
    private int getTotleTitleHeight(int titleNumber) {
        // Sums measured heights of chapter titleNumber's rows and header. Both loop ends are
        // inclusive; for i > 0 the range starts just after the previous header's index.
        int totleTitleHeight = 0;
        // The outer loop runs once, for titleNumber itself; with counts [3,2,3], chapter 0 sums
        // children 0-3 and chapter 1 children 4-6.
        for (int i = titleNumber; i <= titleNumber; i++) {//[0,2]
            if (i == 0) {
                for (int j = 0; j <= titleNUmberTemp1.get(0); j++) {//最后一个元素的下标 -> 个数
                    totleTitleHeight += listItemHeight.get(j);//找到第i个标题对应的项目的总的高度和
                }
            } else {
                for (int j = titleNUmberTemp1.get(i - 1) + 1; j <= titleNUmberTemp1.get(i); j++) {//最后一个元素的下标 -> 个数
                    totleTitleHeight += listItemHeight.get(j);//找到第i个标题对应的项目的总的高度和   
                }
            }
        }
        return totleTitleHeight;
    }

    /**
     * @param titleNumber 第几个标题
     * @return 标题的项目的位置（标题）
     */
    private int getTitlePosition(int titleNumber) {
        return titleNUmberTemp1.get(titleNumber);
    }

    /**
     * @param titleNumber 第几个标题
     * @return 超过部分，整体可以向上位移的部分（处理吸顶效果）
     */
    private int getTitleXOffset(int titleNumber) {
        int temp1 = 0 - moveYOffset;
        int totleNumber = 0;
        for (int i = 0; i <= titleNumber; i++) {//[0,2]
            int temp = getTotleTitleHeight(i);
            totleNumber += temp;
        }
        // Returns the distance from the top edge to the end of block titleNumber, only while that
        // end lies within one header height of the top: header 40 and block end 200 give 40 down
        // to 0 for scrolls of 160 to 200, and 1000 otherwise.
        if (totleNumber >= temp1 && (totleNumber - listItemHeight.get(getTitlePosition(titleNumber)) <= temp1)) {
            return totleNumber - temp1;
        } else {
            return 1000;//这里要是0话在一开始便会置顶效果
        }
    }

    /**
     * @param title 第几个标题
     * @return 标题的项目下的所有高度和当前位置的总高
     */
    private int getTotleHeight(int title) {
        // Top of block title in content coordinates: blocks [200,150,200] give 0, 200 and 350 for
        // titles 0, 1 and 2.
        int totleNumber = 0;
        for (int i = 0; i < title; i++) {//[0,2]
            int temp = getTotleTitleHeight(i);
            totleNumber += temp;
        }
        return totleNumber;
    }

    /**
     * @param listItemTitlePosition
     * @return 当前这个位置是不是标题节点
     */
    private boolean isChildTitle(int listItemTitlePosition) {
        // With counts [3,2,3]: child 3 becomes 4, equal to the first block's 4 slots, so a header;
        // child 6 becomes 7, minus 4 is 3, equal to 3, a header; child 2 becomes 3, a row.
        listItemTitlePosition = listItemTitlePosition + 1;//让标题占有一个自己的【位置】
        int totalForList = listItemNumber.size();
        for (int i = 0; i < totalForList; i++) {
            int temp = listItemNumber.get(i) + 1;//当其中有一个项目的子组件大于本身坐标y时，跳出循环（当前位置y在第i标题下面的子组件里面）
            if (listItemTitlePosition <= temp) {
                return listItemTitlePosition == temp;//坐标位置相同则是一个标题
            } else {
                listItemTitlePosition = listItemTitlePosition - temp;
            }
        }
        return false;
    }

    /**
     * @param listItemTitlePosition
     * @return 当前的这个视图位置属于那一个标题
     */
    private int getChildTitleNumber(int listItemTitlePosition) {
        // Same walk as isChildTitle but returns the block: child 7 becomes 8, minus 4 is 4, above
        // 3, minus 3 is 1, so chapter 2; -1 past the last block.
        listItemTitlePosition = listItemTitlePosition + 1;//让标题占有一个自己的【位置】
        int totalForList = listItemNumber.size();
        for (int i = 0; i < totalForList; i++) {
            int temp = listItemNumber.get(i) + 1;//当其中有一个项目的子组件大于本身坐标y时，跳出循环（当前位置y在第i标题下面的子组件里面）
            if (listItemTitlePosition <= temp) {
                return i;
            } else {
                listItemTitlePosition = listItemTitlePosition - temp;
            }
        }
        return -1;
    }

    /**
     * @param moveY 视图层的Y位移
     * @return 拿到移动Y坐标对应的标题
     */
    private int getTitleNumber(int moveY) {
        // The scrolled distance is matched against whole block heights, ignoring collapse: with
        // blocks [200,150,200] and moveY -250, 250 passes block 0 and the remaining 50 falls in
        // block 1; -1 once past every block.
        int distance = 0 - moveY; //因为是向上滑动  默认方向为向下为合法方向
        if (distance == 0) {
            return 0;
        }
        int totalForList = listItemNumber.size();
        for (int i = 0; i < totalForList; i++) {//0  1
            int temp = getTotleTitleHeight(i);
            if (distance < temp) {
                return i;
            }
            distance = distance - temp;
        }
        return -1;
    }

    /**
     * 处理上下边界
     */
    private void yueJie() {
        //在顶端是否可以使用    在底端是否也不能滑动
        if (totalHeight <= viewGroupHeight) {//如果总高度<=视图的高度了就不允许滑动了
            moveYOffset = 0;//全部显示出来    不能滑动，也不能滑出屏幕
        } else {
            // Clamps the offset to [viewGroupHeight - totalHeight, 0]: an 800 pixel view over 1200
            // pixels of children allows -400 to 0.
            if (moveYOffset >= 0) {//保持顶端可以显示标题
                moveYOffset = 0;
            }
            if (moveYOffset <= viewGroupHeight - totalHeight) {//保持底端可以显示
                moveYOffset = viewGroupHeight - totalHeight;
            }
        }
    }

    /**
     * Reads titleNumbers as each chapter's row count and freecourseEntities as, per chapter, one
     * chapter entity followed by that many rows, in the same order.
     */
    public void setData(List<Integer> titleNumbers, List<FreeCourseEntity> freecourseEntities) {
        // 按顺序装置
        listItemNumber.clear();
        listItemNumber.addAll(titleNumbers);
        //1,3,2
        //大章下摆放的项目下标开始的位置,目录的列表也就是下标为0开始计算
        int h = listItemNumber.size();
        int totleNumber = 0;
        for (int i = 0; i < h; i++) {//不动列表本身的数据
            titleNUmberTemp.add(totleNumber);
            // Every chapter starts with its rows shown.
            listItemZhanKai.add(true);
            totleNumber = totleNumber + listItemNumber.get(i) + 1;
        }
        totleNumber = 0;
        for (int i = 0; i < h; i++) {//0  1  2  3  
            totleNumber += listItemNumber.get(i);
            titleNUmberTemp1.add(totleNumber);//-》最终得到一个列表（标题坐标[1,4,6],位置[1,2,3,4 -标题  5,6 - 标题   7,8,9]，大章数据在集合中从标题开始排序下标[0,1,2......])
            // The increment skips the header slot, so [3,2,3] yields [3,6,10].
            totleNumber++;
        }
        h = freecourseEntities.size();
        for (int i = 0; i < h; i++) {
            // Entities at block starts are not rows. When i reaches a header index, that block's
            // first entity (i minus its row count) becomes the chapter header, and i++ steps over
            // the next block's start entity.
            if (!isExits(titleNUmberTemp, i)) {
                addItemView(freecourseEntities.get(i));//可以一次性构建好所有视图  
                int l = titleNUmberTemp1.size();
                for (int j = 0; j < l; j++) {
                    if (i == titleNUmberTemp1.get(j)) {
                        addTitleView(freecourseEntities.get(i - listItemNumber.get(j)), i);//后面一个是大章的下标，为了拿到大章下面每一个分支的数量
                        i++;
                    }
                }
            }
        }
        // All children are built here at once; the first layout afterwards fills the collapse
        // totals.
        requestLayout();
    }

    private boolean isExits(List<Integer> list, int number) {
        int l = list.size();
        for (int i = 0; i < l; i++) {
            if (list.get(i) == number) {
                return true;
            }
        }
        return false;
    }

    private View addMessage(String number, String content, String type) {
        // Row with three texts: the lesson number after 课时, the title, and the type label or
        // duration.
        View view = View.inflate(getContext(), R.layout.mooc_item_message, null);//一个标题下，每一行的视图都不一样
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        TextView textView3 = (TextView) view.findViewById(R.id.textView3);
        textView1.setText("课时" + number);//数据源提供
        textView2.setText(content);//数据源提供
        textView3.setText(type);//数据源提供
        return view;
    }

    private View addJieTitle(int number, String content) {
        View view = View.inflate(getContext(), R.layout.mooc_item_second_title, null);//一个标题下，每一行的视图都不一样
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        textView1.setText("第" + number + "节");//数据源提供
        textView2.setText(content);//数据源提供
        return view;
    }

    /**
     * Chapter header whose tag is its own child index, which onClick maps back to a chapter
     * through getListPositoin.
     */
    private void addTitleView(FreeCourseEntity courseEntity, int tag) {
        View view = View.inflate(getContext(), R.layout.mooc_item_title, null);//一个标题下，每一行的视图都不一样
        TextView textView1 = (TextView) view.findViewById(R.id.textView1);
        TextView textView2 = (TextView) view.findViewById(R.id.textView2);
        textView1.setText("第" + courseEntity.getNumber() + "章");//数据源提供
        textView2.setText(courseEntity.getCdetailtitle());//数据源提供
        view.setId(124);
        view.setTag(tag);
        view.setOnClickListener(this);
        addView(view);
    }
}
