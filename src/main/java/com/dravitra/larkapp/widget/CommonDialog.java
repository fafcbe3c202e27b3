/*
 * Shows one of eight dialog layouts chosen by an integer type code, and reports the user's choice
 * back through a DialogCallBack. The constructor stores the type, the payload `data`, an optional
 * `content` string and button labels in fields, and onCreateView reads them to inflate and fill
 * the matching layout. Button taps all go to onClick, which dismisses the dialog and passes an int
 * code to `callback`; every dismissal also calls the callback's onDismiss. These fields are not
 * saved in fragment arguments, so a fragment recreated by the system has type 0 and closes itself
 * in onCreate.
 */
package com.dravitra.larkapp.widget;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.lcodecore.tkrefreshlayout.utils.DensityUtil;
import com.dravitra.larkapp.R;
import com.dravitra.larkapp.common.GlideApp;
import com.dravitra.larkapp.device.beans.LarkDevice;

import java.util.List;

/**
 * The type parameter T is the payload type, and each dialog type expects its own: a String title
 * for the WiFi-password type, a List of LarkDevice for the gateway list, and a String array for
 * the upgrade notes; the group and 5G types print it with string concatenation.
 */
public class CommonDialog<T> extends DialogFragment implements View.OnClickListener {

    /**
     * All type codes are nonzero, so a type of 0 in onCreate can only come from the no-arg
     * constructor or a caller passing 0.
     */
    public static final int DIALOG_COMMON = 0x1;
    public static final int DIALOG_ZIGBEE_GATERWAY_LIST = 0x2;
    public static final int DIALOG_NO_DATA_TIPS = 0x3;
    public static final int DIALOG_WIFI_PWD_DEFINE = 0x4;
    public static final int DIALOG_CREATE_GROUP_FAILED = 0x5;
    public static final int DIALOG_DISMISS_GROUP_TIPS = 0x6;
    public static final int DIALOG_5G_WIFI_TIPS = 0x7;
    public static final int DIALOG_APP_FORCE_UPGRADE = 0x8;

    private static final String TAG = CommonDialog.class.getSimpleName();

    /**
     * Chooses the branch in onCreateView; a value that matches no constant makes onCreateView
     * return null, so no layout is shown.
     */
    private int type;
    private T data;
    /**
     * Button labels, read only by DIALOG_WIFI_PWD_DEFINE.
     */
    private String leftBtnStr;
    private String rightBtnStr;
    /**
     * Extra text: body text for DIALOG_DISMISS_GROUP_TIPS and the version line for
     * DIALOG_APP_FORCE_UPGRADE.
     */
    private String content;
    private DialogCallBack dialogCallBack;

    /**
     * Used when the system recreates the fragment; it leaves every field at its default, which
     * onCreate detects by type == 0.
     */
    public CommonDialog() {

    }

    @SuppressLint("ValidFragment")
    public CommonDialog(int type) {
        this.type = type;
    }

    @SuppressLint("ValidFragment")
    public CommonDialog(int type, T data, DialogCallBack dialogCallBack) {
        this.type = type;
        this.data = data;
        this.dialogCallBack = dialogCallBack;
    }

    @SuppressLint("ValidFragment")
    public CommonDialog(int type, T data,String content, DialogCallBack dialogCallBack) {
        this.type = type;
        this.data = data;
        this.content = content;
        this.dialogCallBack = dialogCallBack;
    }

    /**
     * Takes the right label before the left one, the reverse of the field order.
     */
    @SuppressLint("ValidFragment")
    public CommonDialog(int type, T data, String rightBtnStr, String leftBtnStr, DialogCallBack dialogCallBack) {
        this.type = type;
        this.data = data;
        this.rightBtnStr = rightBtnStr;
        this.leftBtnStr = leftBtnStr;
        this.dialogCallBack = dialogCallBack;
    }

    @SuppressLint("ValidFragment")
    public CommonDialog(int type, DialogCallBack dialogCallBack) {
        this.type = type;
        this.dialogCallBack = dialogCallBack;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilt by the system through the no-arg constructor, so the type, data and callback are
        // gone.
        if (type == 0) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Each branch inflates its layout, sets whether back press and outside taps can cancel it,
     * fills text from the fields and points its buttons at onClick. The window feature must be
     * requested before the content is added, which is why it comes first here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = null;

        //代表的是没有自定义title
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        //代表的是设置Dialog这个消息框的背景色透明的
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        if (type == DIALOG_COMMON) {
            contentView = inflater.inflate(R.layout.dialog_common, container, false);
            setCancelable(true);
            contentView.findViewById(R.id.tv_common_close).setOnClickListener(this);
            contentView.findViewById(R.id.tv_common_define).setOnClickListener(this);

        } else if (type == DIALOG_WIFI_PWD_DEFINE) {
            // Reuses dialog_common but shows `data` as the title and relabels both buttons, so
            // `data` must be a String and both labels should be set.
            contentView = inflater.inflate(R.layout.dialog_common, container, false);
            setCancelable(true);
            TextView tv_common_content = contentView.findViewById(R.id.tv_title);
            tv_common_content.setText((String) data);
            TextView tv_common_close = contentView.findViewById(R.id.tv_common_close);
            TextView tv_common_define = contentView.findViewById(R.id.tv_common_define);
            tv_common_define.setOnClickListener(this);
            tv_common_close.setOnClickListener(this);
            tv_common_define.setText(rightBtnStr);
            tv_common_close.setText(leftBtnStr);
        } else if (type == DIALOG_ZIGBEE_GATERWAY_LIST) {
            // The list is only filled when data is non-null; a null payload shows an empty list
            // with only the finish button working.
            contentView = inflater.inflate(R.layout.dialog_zigbee_gateway_list, container, false);
            setCancelable(true);
            contentView.findViewById(R.id.tv_finish).setOnClickListener(this);
            ListView list = contentView.findViewById(R.id.list);
            if (data != null) {
                // Unchecked cast: any List passed as data is read as LarkDevice items, and a wrong
                // element type fails only when getView reads an item.
                final List<LarkDevice> mData = ((List) data);
                list.setAdapter(new BaseAdapter() {
                    @Override
                    public int getCount() {
                        return mData.size();
                    }

                    @Override
                    public Object getItem(int i) {
                        return mData.get(i);
                    }

                    @Override
                    public long getItemId(int i) {
                        return i;
                    }

                    @Override
                    public View getView(int i, View view, ViewGroup viewGroup) {
                        view = LayoutInflater.from(getContext()).inflate(R.layout.layout_zigbee_gateway_list_item, container);

                        ImageView iv_device = view.findViewById(R.id.iv_device);
                        TextView tv_gateway_name = view.findViewById(R.id.tv_gateway_name);
                        TextView tv_gateway_status = view.findViewById(R.id.tv_gateway_status);
                        // Concatenating with "" turns a null product name into the text "null"
                        // rather than throwing.
                        tv_gateway_name.setText(mData.get(i).getProduct_name() + "");

                        GlideApp.with(getContext()).load(mData.get(i).getIcon_url())
                                .placeholder(R.drawable.ic_device)
                                .into(iv_device);
                        return view;
                    }
                });

                // Item taps call the callback without a null check, so this type needs a non-null
                // DialogCallBack; the callback gets the row index, so position 2 means the third
                // device in the list.
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        dismissAllowingStateLoss();
                        dialogCallBack.callback(position);
                    }
                });
            }
        } else if (type == DIALOG_NO_DATA_TIPS) {
            contentView = inflater.inflate(R.layout.dialog_nodata_tips, container, false);
            // Not cancelable, so back press and outside taps do nothing; only tv_cancel (code 0)
            // or tv_define (code 1) closes it.
            setCancelable(false);
            TextView tv_cancel = contentView.findViewById(R.id.tv_cancel);
            TextView tv_define = contentView.findViewById(R.id.tv_define);
            tv_cancel.setOnClickListener(this);
            tv_define.setOnClickListener(this);


        } else if (type == DIALOG_CREATE_GROUP_FAILED) {
            contentView = inflater.inflate(R.layout.dialog_common, container, false);
            setCancelable(true);
            TextView tv_common_define = contentView.findViewById(R.id.tv_common_define);
            TextView tv_title = contentView.findViewById(R.id.tv_title);
            // The confirm button is relabelled to the retry string and still reports code 0
            // through onClick.
            tv_common_define.setText(getString(R.string.retry));
            contentView.findViewById(R.id.tv_common_close).setOnClickListener(this);
            tv_title.setText(data + "");
            tv_common_define.setOnClickListener(this);
        } else if (type == DIALOG_DISMISS_GROUP_TIPS) {
            contentView = inflater.inflate(R.layout.dialog_common, container, false);
            setCancelable(true);
            TextView tv_common_define = contentView.findViewById(R.id.tv_common_define);
            TextView tv_title = contentView.findViewById(R.id.tv_title);
            TextView tvContent = contentView.findViewById(R.id.tvContent);
            TextView tvCancel = contentView.findViewById(R.id.tv_common_close);
            // tvContent is made visible only here; the other dialog_common types leave it as the
            // layout sets it.
            tvContent.setText(content);
            tvContent.setVisibility(View.VISIBLE);
            tv_title.setText(data + "");
            tvCancel.setOnClickListener(this);
            tv_common_define.setOnClickListener(this);


        } else if (type == DIALOG_5G_WIFI_TIPS) {
            contentView = inflater.inflate(R.layout.dialog_5g_wifi_tips, container, false);
            setCancelable(true);
            TextView tv_next = contentView.findViewById(R.id.tv_next);
            TextView tv_title = contentView.findViewById(R.id.tv_title);
            TextView tv_switch_wifi = contentView.findViewById(R.id.tv_switch_wifi);
            TextView tv_common_close = contentView.findViewById(R.id.tv_common_close);
            // Wraps the text in <u> tags so Html.fromHtml shows it underlined; tapping it reports
            // code 1, while tv_next reports 0.
            tv_switch_wifi.setText(Html.fromHtml("<u>" + getString(R.string.change_wifi_tips) + "</u>"));
            tv_title.setText(data + "");
            tv_switch_wifi.setOnClickListener(this);
            tv_common_close.setOnClickListener(this);
            tv_next.setOnClickListener(this);
        } else if (type == DIALOG_APP_FORCE_UPGRADE) {
            // The upgrade button reports code 1 without dismissing, so the dialog stays open after
            // the tap and must be closed by the caller or by cancelling.
            contentView = inflater.inflate(R.layout.dialog_app_force_upgrade, container, false);
            setCancelable(true);
            ListView list_upgrage_version = contentView.findViewById(R.id.list_upgrade_version);
            TextView tv_upgrade = contentView.findViewById(R.id.tv_upgrade);
            TextView tv_version = contentView.findViewById(R.id.tv_version);
            TextView iv_icon = contentView.findViewById(R.id.iv_icon);
            // With an empty or null content the version view keeps its layout text.
            if(!TextUtils.isEmpty(content)){
                tv_version.setText(content);
            }
            tv_upgrade.setOnClickListener(this);
            // A null data skips the list setup completely, so the list stays empty and keeps its
            // layout margins.
            final String[] list = ((String[])(T)data);
            if(list!=null && list.length>0){
                // index of the longest entry
                int index = 0;
                // Picks by character count, not by drawn width, and the strict comparison keeps
                // the first of equal lengths: for ["ab", "abcd", "wxyz"] index ends at 1.
                for(int i=0;i<list.length;i++){
                    if( list[index].length()<list[i].length()){
                        index = i;
                    }
                }


                Paint paint = new Paint();
                // The longest entry is measured at 15dp text size, the size the width check
                // assumes for the list rows.
                paint.setTextSize(DensityUtil.dp2px(getContext(),15));
                int definedWidth = (int) paint.measureText(list[index]);
                int  l_r_margin = DensityUtil.dp2px(getContext(),40);
                int contentLayoutWidth = DensityUtil.dp2px(getContext(),317);
                int defaultLeftPadding = DensityUtil.dp2px(getContext(),8);
                int listItemTextOffset = DensityUtil.dp2px(getContext(),7);


                // The list's parent must be a LinearLayout, since its layout params are cast to
                // LinearLayout.LayoutParams.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) list_upgrage_version.getLayoutParams();
                //超过固定的最大宽度
                if(definedWidth>contentLayoutWidth-l_r_margin -defaultLeftPadding-listItemTextOffset){
                    // Too wide to center inside the 317dp box, so fixed 30dp side margins are
                    // used. With density 1 the limit is 317 - 40 - 8 - 7 = 262 px.
                    params.setMargins(DensityUtil.dp2px(getContext(),30),DensityUtil.dp2px(getContext(),42),DensityUtil.dp2px(getContext(),30),0);
                }else{   //小于最大宽度居中
                     // Splits the free width evenly so the longest line sits centered; with
                     // density 1 and a 200 px line the margin is (317 - 8 - 7 - 200) / 2 = 51 px
                     // on each side.
                     l_r_margin = (contentLayoutWidth - defaultLeftPadding - listItemTextOffset - definedWidth) / 2;
                    params.setMargins(l_r_margin,DensityUtil.dp2px(getContext(),42),l_r_margin,0);
                }

                list_upgrage_version.setAdapter(new ArrayAdapter<String>(getContext(),R.layout.layout_app_upgrade_content_item,list){
                    @NonNull
                    @Override
                    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

                        // Reuses the recycled row when the ListView offers one and inflates a new
                        // row only when convertView is null.
                        if(convertView == null){
                            convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_app_upgrade_content_item,null);
                        }
                        TextView tv_upgrade_content = convertView.findViewById(R.id.tv_upgrade_content);
                        // Empty or null entries leave the row's text unchanged, which on a
                        // recycled row is the previous entry's text.
                        if(list!=null&&list.length>0&&!TextUtils.isEmpty(list[position])){
                            tv_upgrade_content.setText(list[position]);
                        }
                        return convertView;
                    }
                });
            }

        }




        return contentView;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Log.d(TAG, "onCancel: ");
        super.onCancel(dialog);
    }

    /**
     * Runs on every dismissal, whether from a button, a cancel or dismissAllowingStateLoss, so
     * onDismiss can follow a callback call from the same tap.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d(TAG, "onDismiss: ");
        super.onDismiss(dialog);
        if (dialogCallBack != null) {
            dialogCallBack.onDismiss();
        }
    }

    @Override
    public void onDestroyView() {
        Log.d(TAG, "onDestroyView: ");
        super.onDestroyView();
    }

    /**
     * Maps each button id to a result: tv_common_define, tv_cancel and tv_next send 0; tv_define
     * and tv_switch_wifi send 1; tv_common_close and tv_finish only dismiss; tv_upgrade sends 1
     * and stays open. The same code means different things in different dialog types.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_common_define) {
            // Dismisses with state loss allowed, so a tap after the host has saved its state still
            // closes the dialog instead of throwing.
            dismissAllowingStateLoss();
            if (dialogCallBack != null) {
                dialogCallBack.callback(0);
            }
        } else if (view.getId() == R.id.tv_common_close) {
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.tv_finish) {
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.tv_cancel) {
            dismissAllowingStateLoss();
            if (dialogCallBack != null) {
                dialogCallBack.callback(0);
            }
        } else if (view.getId() == R.id.tv_define) {
            dismissAllowingStateLoss();
            if (dialogCallBack != null) {
                dialogCallBack.callback(1);
            }
        } else if (view.getId() == R.id.tv_next) {
            dismissAllowingStateLoss();
            if (dialogCallBack != null) {
                dialogCallBack.callback(0);
            }
        } else if (view.getId() == R.id.tv_switch_wifi) {
            dismissAllowingStateLoss();
            if (dialogCallBack != null) {
                dialogCallBack.callback(1);
            }
        } else if (view.getId() == R.id.tv_upgrade) {
            if (dialogCallBack != null) {
                dialogCallBack.callback(1);
            }
        }
    }

    /**
     * Subclasses must implement callback; onDismiss is optional and does nothing unless
     * overridden.
     */
    public static abstract class DialogCallBack {

        public abstract void callback(int position);

        public void onDismiss() {
        }
    }
}
