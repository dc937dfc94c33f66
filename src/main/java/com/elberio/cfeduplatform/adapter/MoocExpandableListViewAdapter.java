/*
 * Shows a course outline as an expandable list, with one group row per chapter and child rows from
 * the matching inner list. `listData.get(g)` holds the children of group `g`, so `listData` must
 * line up with `list` index for index and have at least as many entries. Children of type "part"
 * are drawn as section headings. Other children get a title, a section number and a label chosen
 * by content type, and the one child at the remembered group/child position gets a highlight
 * colour. `setList`, `setListData` and `setBackPostion` replace state and then call
 * `notifyDataSetChanged` so the list redraws.
 */
package com.elberio.cfeduplatform.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.elberio.cfeduplatform.R;
import com.elberio.cfeduplatform.entity.freeCourse.FreeCourseEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * MOOC课程界面
 */
public class MoocExpandableListViewAdapter extends BaseExpandableListAdapter{
    /**
     * Its size is the group count, and its indexes are the group positions used throughout.
     */
    private List<FreeCourseEntity> list; //列表一级数据列表;
    /**
     * The outer index matches `list`, and each inner list holds that group's children. The empty
     * list set here is replaced by the constructor argument.
     */
    private List<List<FreeCourseEntity>> listData = new ArrayList<List<FreeCourseEntity>>();
    private Context context;
    /**
     * -1 on both fields means no child is highlighted, since list positions are never negative.
     */
    private int backGroupPostion = -1;
    private int backChildPostion = -1;

    /**
     * Keeps the given lists themselves rather than copies, so changes the caller makes to them
     * appear at the next redraw.
     */
    public MoocExpandableListViewAdapter(List<FreeCourseEntity> list, Context context, List<List<FreeCourseEntity>> listData) {
        this.list = list;
        this.context = context;
        this.listData = listData;
    }
    //设置背景的记忆层级
    public void setBackPostion(int backGroupPostion, int backChildPostion) {
        // Passing -1, -1 clears the highlight, and `notifyDataSetChanged` redraws so the
        // previously marked row goes back to white.
        this.backGroupPostion = backGroupPostion;
        this.backChildPostion = backChildPostion;
        notifyDataSetChanged();
    }
    /**
     * 刷新list 数据
     */
    public void setList(List<FreeCourseEntity> list){
        this.list = list;
        notifyDataSetChanged();
    }
    /**
     * 刷新listData 数据
     */
    public void setListData(List<List<FreeCourseEntity>> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }
    /**
     * 获取组的个数
     *
     * @return
     */
    @Override
    public int getGroupCount() {
        return list.size();
    }

    /**
     * 获取指定组中的子元素个数
     *
     * @param groupPosition
     * @return
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        // Throws `IndexOutOfBoundsException` if `listData` has fewer inner lists than `list` has
        // groups.
        return listData.get(groupPosition).size();
    }

    /**
     * 获取指定组中的数据
     *
     * @param groupPosition
     * @return
     */
    @Override
    public Object getGroup(int groupPosition) {
        return list.get(groupPosition);
    }

    /**
     * 获取指定组中的指定子元素数据
     *
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return listData.get(groupPosition).get(childPosition);
    }

    /**
     * 获取指定组的ID，这个组ID必须是唯一的
     *
     * @param groupPosition
     * @return
     */
    @Override
    public long getGroupId(int groupPosition) {
        // IDs are just positions, which is why `hasStableIds` returns false.
        return groupPosition;
    }

    /**
     * 获取指定组中的指定子元素ID
     *
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child IDs repeat across groups, because only `childPosition` is used.
        return childPosition;
    }

    /**
     * ID不稳定
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 指定位置相应的组视图
     *
     * @param groupPosition 组位置
     * @param isExpanded     该组是展开状态还是伸缩状态
     * @param convertView   重用已有的视图对象
     * @param parent        返回的视图对象始终依附于的视图组
     * @return
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Standard holder pattern: the two text views are looked up once per new row and then
        // reused through the tag when the row is recycled.
        FreeCourseEntity entity = list.get(groupPosition);
        ViewHolderGroup viewHolderGroup = null;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.mooc_listview_item_title1, null);
            viewHolderGroup = new ViewHolderGroup();
            viewHolderGroup.textView1 = (TextView) convertView.findViewById(R.id.textView1);
            viewHolderGroup.textView2 = (TextView) convertView.findViewById(R.id.textView2);
            convertView.setTag(viewHolderGroup);
        } else {
            viewHolderGroup = (ViewHolderGroup) convertView.getTag();
        }
        // For example, number 3 gives "第3章".
        viewHolderGroup.textView1.setText("第" + entity.getNumber() + "章");
        viewHolderGroup.textView2.setText(entity.getCdetailtitle());
        return convertView;
    }

    /**
     * 获取一个视图对象，显示在给定的组中的指定子元素数据。
     *
     * @param groupPosition 组位置
     * @param childPosition 子元素位置
     * @param isLastChild   子元素是否处于组中的最后一个
     * @param convertView   重用已有的视图(View)对象
     * @param parent        返回的视图(View)对象始终依附于的视图组
     * @return
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // `convertView` is ignored and a layout is inflated on every call, because children
        // alternate between two different layouts.
        FreeCourseEntity entity = listData.get(groupPosition).get(childPosition);
        View view;
        String type = entity.getContent_type();
        // Section headings get neither the highlight nor a type label.
        if ("part".equals(type)) {//章节
            view  = View.inflate(context, R.layout.mooc_listview_item_message2, null);
            TextView textView1 = (TextView) view.findViewById(R.id.textView1);
            // For example, number 2 with title "A" shows "第2节A".
            textView1.setText("第" + entity.getNumber() + "节" + entity.getCdetailtitle());
        } else {
            view = View.inflate(context, R.layout.mooc_listview_item_message1, null);
            //设置背景颜色
            if (backGroupPostion == groupPosition && backChildPostion == childPosition) {
                view.setBackgroundColor(context.getResources().getColor(R.color.total_back_color));
            } else {
                view.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
            TextView textView1 = (TextView) view.findViewById(R.id.textView1);
            TextView textView2 = (TextView) view.findViewById(R.id.textView2);
            TextView textView3 = (TextView) view.findViewById(R.id.textView3);
            textView3.setText("第" + entity.getNumber() + "节");
            textView1.setText(entity.getCdetailtitle());
            // Stays empty for any type not matched below, leaving the label blank.
            String biaoQian = "";
            if ("video".equals(type)) {//视频
                String ctime = entity.getCtime();
                // `ctime` holds a whole number of seconds as text, and a null or non-numeric value
                // makes `parseInt` throw.
                int shuZi = Integer.parseInt(ctime);
                if (shuZi >= 60) {
                    // 分钟不足两位时补零
                    String minutes = (shuZi / 60 >= 10 ? "" : "0") + shuZi / 60;
                    // The tens digit of the seconds decides the padding. For example, 125 gives
                    // "02" and 5 seconds, so "02:05", while 754 gives "12:34".
                    if (shuZi%60/10 > 0) {
                        biaoQian = minutes + ":" + shuZi % 60;
                    } else {
                        biaoQian = minutes + ":0" + shuZi % 60;
                    }
                } else {
                    // Under a minute: 45 gives "00:45" and 7 gives "00:07".
                    if (shuZi / 10 > 0) {
                        biaoQian = "00:" + shuZi ;
                    } else {
                        biaoQian = "00:0" + shuZi;
                    }
                }
            } else if ("richtext".equals(type)) {//图文
                biaoQian = "图文";
            } else if ("doc".equals(type)) {//文档
                biaoQian = "文档";
            } else if ("hdresource".equals(type)) {//互动资源
                biaoQian = "互动资源";
            } else if ("discuss".equals(type)) {//讨论
                biaoQian = "讨论";
            } else if ("survey".equals(type)) {//调查
                biaoQian = "调查";
            } else if ("works".equals(type)) {//作业
                biaoQian = "作业";
            } else if ("sysdeal".equals(type)) {//系统操作
                biaoQian = "系统操作";
            } else if ("sitenow".equals(type)) {//现场实操
                biaoQian = "现场实操";
            } else if ("tests".equals(type)) {//测验
                biaoQian = "测验";
            } else if ("flash".equals(type)) {//flash
                biaoQian = "Flash";
            } else if ("scorm".equals(type)) {//SCORM
                biaoQian = "SCORM";
            } else if ("files".equals(type)) {//文件
                biaoQian = "文件";
            } else if ("folder".equals(type)) {//文件夹
                biaoQian = "文件夹";
            }
            textView2.setText(biaoQian);
        }

        return view;
    }

    /**是否选中指定位置上的子元素。
     * @param groupPosition
     * @param childPosition
     * @return
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Every child can be clicked, including section headings.
        return true;
    }

    /**
     * Attached to each group row through `setTag`, so a recycled row skips `findViewById`.
     */
    public class ViewHolderGroup{
        TextView textView1;
        TextView textView2;
    }


}
