/*
 * Adapts a list of saved UserInfo accounts to the rows of a drop-down list, with one inflated
 * account item per entry showing its account text. setUserInfos swaps the list and refreshes the
 * rows. getCount, getItem and getView then read that same list by position, and item ids are the
 * positions themselves.
 */
package com.galratro.newui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galratro.core.common.bean.UserInfo;
import com.galratro.core.res.UIManager;
import com.galratro.core.utils.ValidatorUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 账号下拉列表: one row per saved account. Phone accounts ("手机登录:<number>") show the masked
 * number.
 */
public class ListPopupWindowAccountAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserInfo> mUserInfos = new ArrayList<>();

    public ListPopupWindowAccountAdapter(Context context) {
        mContext = context;
    }

    /**
     * Keeps the caller's list itself, so row positions stay those of the caller's list.
     */
    public void setUserInfos(List<UserInfo> userInfos) {
        mUserInfos = userInfos == null ? new ArrayList<UserInfo>() : userInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mUserInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mUserInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when the list passes none, and its text is
        // set again for every position.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(UIManager.getLayout(mContext, "zk_newui_account_item"), parent, false);
        }
        TextView accountTxt = (TextView) convertView.findViewById(UIManager.getID(mContext, "zk_newui_account_item_txt"));
        String account = mUserInfos.get(position).getUserAccount();
        // A phone account is split on ':' and the part after the first colon goes to
        // ValidatorUtil.ellipsesTel. For example, "手机登录:13800001111" passes "13800001111" to be
        // masked. Other accounts are shown as stored.
        if (account != null && account.contains("手机登录")) {
            accountTxt.setText(ValidatorUtil.ellipsesTel(account.split(":")[1]));
        } else {
            accountTxt.setText(account);
        }
        return convertView;
    }
}
