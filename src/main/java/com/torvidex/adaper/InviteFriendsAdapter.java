/*
 * Lists purchased invitation codes, each with its QR image loaded from the server, the code text,
 * the purchase time and a used or unused status. Tapping the copy label or long-pressing the QR
 * image opens the same popup menu to save or share that image. Both paths end in onLongClick, with
 * the QR ImageView as the anchor. Binding stores the record on the image view and the image view
 * on the copy label, and the handlers reach the row's data through these two tags.
 */
package com.torvidex.adaper;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.torvidex.config.UrlContant;
import com.torvidex.base.MainAdapter;
import com.torvidex.bean.InviteFriends;
import com.torvidex.utils.BitmapUtils;
import com.torvidex.utils.ToastUtils;
import com.torvidex.utils.ViewUtils;
import com.torvidex.zhidaipay.R;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class InviteFriendsAdapter extends MainAdapter<InviteFriends, InviteFriendsAdapter.ViewHolder> implements View.OnClickListener, View.OnLongClickListener {
   private ClipboardManager mClipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

    public InviteFriendsAdapter(Context context) {
        super(context);

    }

    @Override
    protected ViewHolder getViewHolder() {
        return new ViewHolder();
    }

    @Override
    protected void onItemViewCreated(View convertView, ViewHolder holder) {
        ViewUtils.addShadow(getContext(), holder.ll_shadow_layout);
        holder.tv_copy_code.setOnClickListener(this);
        holder.iv_code_picture.setOnLongClickListener(this);
    }

    @Override
    protected void onAdaptiveData(View convertView, ViewHolder holder, InviteFriends inviteFriends) {
        //加载二维码图片
        x.image().bind(holder.iv_code_picture, UrlContant.head + inviteFriends.getQrCodePath());
        //设置邀请码
        holder.tv_code.setText(inviteFriends.getInvitationcode());
        //设置购买时间
        holder.tv_buy_time.setText(inviteFriends.getCreateDate());
        //设置二维码状态
        if (inviteFriends.getIsUsed().equals("2")) {
            // Only an IsUsed value of exactly "2" counts as used; any other string, including an
            // empty one, shows the unused label, and getIsUsed must not be null.
            holder.tv_status.setText(getResString(R.string.used));
            holder.tv_status.setTextColor(getContext().getResources().getColor(R.color.mainColor));
            //已使用添加删除线
            holder.tv_code.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            holder.tv_status.setText(getResString(R.string.unused));
            holder.tv_status.setTextColor(getContext().getResources().getColor(R.color.font_normal));
            // setFlags replaces the whole flag set, so this resets the paint to anti-alias only
            // and clears a strike-through left by a used code if the view is reused.
            holder.tv_code.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        //保存二维码数据
        holder.iv_code_picture.setTag(inviteFriends);
        // The copy label's tag is the image view itself, not the data, so onClick can hand it
        // straight to onLongClick.
        holder.tv_copy_code.setTag(holder.iv_code_picture);
    }

    @Override
    public void onClick(View view) {
        // Clicking the copy label opens the save/share menu anchored on the QR image; it does not
        // copy the code text.
        onLongClick((View) view.getTag());
    }

    @Override
    public boolean onLongClick(final View v) {
        //显示弹出框（保存二维码或者分享二维码）

        PopupMenu popupMenu = new PopupMenu(getContext(), v);
        popupMenu.getMenu().add(getResString(R.string.save_code));
        popupMenu.getMenu().add(getResString(R.string.share_code));
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // v is always the QR image view here, because only that view and the copy label's
                // tag reach onLongClick, and its tag is the InviteFriends record set during
                // binding.
                InviteFriends inviteFriends = (InviteFriends) v.getTag();
                // The image is saved or shared only once it has loaded into a BitmapDrawable.
                if (!(((ImageView) v).getDrawable() instanceof BitmapDrawable)) {
                    ToastUtils.warning(getContext(), getResString(R.string.code_save_failed));
                    return true;
                }
                // The instanceof check above ensures the drawable is a BitmapDrawable, so this
                // cast cannot fail.
                Bitmap bitmap = ((BitmapDrawable) ((ImageView) v).getDrawable()).getBitmap();
                // The cases compare against literal titles, so they run only when the save_code
                // and share_code strings resolve to exactly these texts; any other title falls
                // through and the menu just closes.
                switch (menuItem.getTitle().toString()) {
                    case "保存二维码":
                        // The invitation code is passed as the name argument, and the boolean
                        // result of saveBitmap decides which toast is shown.
                        if (BitmapUtils.saveBitmap(getContext(), bitmap, inviteFriends.getInvitationcode())) {
                            ToastUtils.success(getContext(), getResString(R.string.code_save_success));
                        } else {
                            ToastUtils.warning(getContext(), getResString(R.string.code_save_failed));
                        }
                        break;
                    case "分享二维码":
                        BitmapUtils.shareBitmap(getContext(), bitmap, inviteFriends.getInvitationcode());
                        break;
                }
                return true;
            }

        });
        popupMenu.show();
        // Returning true consumes the long press, so no regular click fires after it.
        return true;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_invite_friends;
    }

    @Override
    protected boolean isDependOnParent() {
        return true;
    }


    class ViewHolder {
        @ViewInject(R.id.ll_shadow_layout)
        private LinearLayout ll_shadow_layout;
        @ViewInject(R.id.iv_code_picture)
        private ImageView iv_code_picture;
        @ViewInject(R.id.tv_code)
        private TextView tv_code;
        @ViewInject(R.id.tv_copy_code)
        private TextView tv_copy_code;
        @ViewInject(R.id.tv_buy_time)
        private TextView tv_buy_time;
        @ViewInject(R.id.tv_status)
        private TextView tv_status;
    }


}
