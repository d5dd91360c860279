/*
 * Call screen built from one local TXCloudVideoView, one view per remote user kept in join order,
 * and a centered avatar panel shown while the local camera is off. The member and status methods
 * only change the view map, the set of remote users with video and the self-video flag, then call
 * relayout. relayout works out visibility, size and stacking from that state on every call. Status
 * and first-frame updates ignore users that have not come in through onMemberEnter. Size changes
 * rerun the layout because grid cells depend on the current width and height.
 */
package com.quanovex.uni_tencent_call;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.makeramen.roundedimageview.RoundedImageView;
import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;

/**
 * 通话画面：第 0 个是自己的画面，之后每个远端成员一个画面；悬浮模式下一个大画面加小画面，宫格模式下两列平分；
 * 自己关闭视频时，在画面位置显示对方头像、名字和提示文字
 */
public class TRTCVideoViewLayoutCallVideo extends RelativeLayout {
    public static final int MODE_FLOAT = 1;
    public static final int MODE_GRID = 2;

    public interface ITRTCVideoViewLayoutListener {
        void onEnableRemoteVideo(String userId, boolean enable);

        void onEnableRemoteAudio(String userId, boolean enable);

        void onChangeVideoFillMode(String userId, boolean adjustMode);
    }

    private ITRTCVideoViewLayoutListener mListener;
    private String mSelfUserId = "";
    private int mMode = MODE_FLOAT;
    private boolean mSelfVideoOn = true;
    private TXCloudVideoView mLocalView;
    /**
     * LinkedHashMap keeps join order, which decides index lookups and the order of tiles and
     * cells.
     */
    private LinkedHashMap<String, TXCloudVideoView> mRemoteViews = new LinkedHashMap<>();
    /**
     * Ids whose video is shown; always a subset of mRemoteViews' keys, because ids are only added
     * when present there and are removed together with them.
     */
    private HashSet<String> mRemoteVideoOn = new HashSet<>();
    private LinearLayout mVoiceLayout;
    private RoundedImageView mVoiceAvatar;
    private TextView mVoiceName;
    private TextView mVoicePrompt;

    public TRTCVideoViewLayoutCallVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLocalView = new TXCloudVideoView(context);
        // Added first so it is the lowest child; later children and bringToFront calls draw above
        // it.
        addView(mLocalView);

        mVoiceLayout = new LinearLayout(context);
        mVoiceLayout.setOrientation(LinearLayout.VERTICAL);
        mVoiceLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        mVoiceAvatar = new RoundedImageView(context);
        mVoiceAvatar.setBackgroundColor(Color.GRAY);
        mVoiceLayout.addView(mVoiceAvatar, new LinearLayout.LayoutParams(dp(100), dp(100)));
        mVoiceName = new TextView(context);
        mVoiceName.setTextColor(Color.WHITE);
        mVoiceName.setTextSize(22);
        mVoiceName.setGravity(Gravity.CENTER);
        mVoiceLayout.addView(mVoiceName);
        mVoicePrompt = new TextView(context);
        mVoicePrompt.setTextColor(Color.LTGRAY);
        mVoicePrompt.setGravity(Gravity.CENTER);
        mVoiceLayout.addView(mVoicePrompt);
        mVoiceLayout.setVisibility(GONE);
        LayoutParams voiceParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        voiceParams.addRule(CENTER_IN_PARENT);
        addView(mVoiceLayout, voiceParams);
        // This pass runs before the view has a size; onSizeChanged repeats it once width and
        // height are known.
        relayout();
    }

    public void setUserId(String userId) {
        mSelfUserId = userId;
        mLocalView.setUserId(userId);
    }

    public void setListener(ITRTCVideoViewLayoutListener listener) {
        mListener = listener;
    }

    /**
     * 0 是自己的画面，1 起是按加入顺序的远端画面
     */
    public TXCloudVideoView getCloudVideoViewByIndex(int index) {
        if (index == 0) {
            return mLocalView;
        }
        ArrayList<TXCloudVideoView> remotes = new ArrayList<>(mRemoteViews.values());
        // The index must not be negative. With two remotes, 1 and 2 return them in join order and
        // 3 returns null.
        return index <= remotes.size() ? remotes.get(index - 1) : null;
    }

    public TXCloudVideoView getCloudVideoViewByUseId(String userId) {
        if (TextUtils.equals(userId, mSelfUserId)) {
            return mLocalView;
        }
        return mRemoteViews.get(userId);
    }

    /**
     * 远端成员的画面，没有就新建；有视频（updateVideoStatus）后才显示
     */
    public TXCloudVideoView onMemberEnter(String userId) {
        TXCloudVideoView view = mRemoteViews.get(userId);
        // A repeated enter returns the existing view and adds no second child.
        if (view == null) {
            view = new TXCloudVideoView(getContext());
            view.setUserId(userId);
            mRemoteViews.put(userId, view);
            // The new view stays hidden until its id is marked as having video.
            addView(view);
            relayout();
        }
        return view;
    }

    public void onMemberLeave(String userId) {
        TXCloudVideoView view = mRemoteViews.remove(userId);
        // An unknown id changes nothing and skips the relayout.
        mRemoteVideoOn.remove(userId);
        if (view != null) {
            removeView(view);
            relayout();
        }
    }

    /**
     * 进房后房间里只有自己
     */
    public void onRoomEnter() {
        for (TXCloudVideoView view : mRemoteViews.values()) {
            removeView(view);
        }
        mRemoteViews.clear();
        mRemoteVideoOn.clear();
        relayout();
    }

    /**
     * 切换悬浮模式和宫格模式，返回切换后的模式（1 悬浮）
     */
    public int changeMode() {
        mMode = mMode == MODE_FLOAT ? MODE_GRID : MODE_FLOAT;
        relayout();
        return mMode;
    }

    /**
     * 某人的视频开关；自己关视频时显示对方头像、名字，接通后（calling 为 false）再显示提示文字
     */
    public void updateVideoStatus(String userId, boolean enableVideo, boolean calling, String username, String avatar,
                                  String myname, String myavatar, String type, String prompt, int maxImageMode) {
        if (TextUtils.equals(userId, mSelfUserId)) {
            mSelfVideoOn = enableVideo;
            // While the local camera is off, the panel shows the username and avatar arguments and
            // not the user's own.
            mVoiceName.setText(username);
            mVoicePrompt.setText(calling ? "" : prompt);
            if (maxImageMode == 1) {
                // The radius is set only here and never reset, so once applied it stays for later
                // calls.
                mVoiceAvatar.setCornerRadius(50f);
            }
            // With an empty avatar, any image loaded earlier stays in place.
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(getContext()).load(avatar).centerCrop().into(mVoiceAvatar);
            }
        } else if (mRemoteViews.containsKey(userId)) {
            if (enableVideo) {
                mRemoteVideoOn.add(userId);
            } else {
                mRemoteVideoOn.remove(userId);
            }
        }
        relayout();
    }

    /**
     * 首帧到达：该成员的画面开始显示
     */
    public void freshToolbarLayoutOnMemberEnter(String userId) {
        if (mRemoteViews.containsKey(userId)) {
            mRemoteVideoOn.add(userId);
            relayout();
        }
    }

    /**
     * 这个布局不画音量条，没有要隐藏的
     */
    public void hideAudioVolumeProgressBar() {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted rather than called directly, so the setLayoutParams calls in relayout do not
        // request a layout while this layout pass is still running.
        post(new Runnable() {
            @Override
            public void run() {
                relayout();
            }
        });
    }

    /**
     * 按模式摆放有视频的画面，没视频的隐藏
     */
    private void relayout() {
        ArrayList<TXCloudVideoView> shown = new ArrayList<>();
        mLocalView.setVisibility(mSelfVideoOn ? VISIBLE : GONE);
        for (String userId : mRemoteViews.keySet()) {
            TXCloudVideoView view = mRemoteViews.get(userId);
            boolean on = mRemoteVideoOn.contains(userId);
            view.setVisibility(on ? VISIBLE : GONE);
            if (on) {
                shown.add(view);
            }
        }
        if (mSelfVideoOn) {
            // In float mode the local view goes last, so the first remote with video fills the
            // screen and the local view becomes a tile; with no remote video it sits alone at
            // index 0 and fills the screen. In grid mode it takes the top-left cell.
            shown.add(mMode == MODE_FLOAT ? shown.size() : 0, mLocalView);
        }
        mVoiceLayout.setVisibility(mSelfVideoOn ? GONE : VISIBLE);
        // Example: three shown views give 2 columns and (3+1)/2 = 2 rows; one view gives 1 of
        // each.
        int columns = shown.size() > 1 ? 2 : 1;
        int rows = (shown.size() + 1) / 2;
        for (int i = 0; i < shown.size(); i++) {
            LayoutParams params;
            if (i == 0) {
                // The first view fills the parent in float mode or when it is alone; in grid mode
                // with three views it gets width/2 by height/2 at the top-left.
                params = mMode == MODE_FLOAT || rows < 2 && columns < 2
                        ? new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                        : new LayoutParams(getWidth() / columns, getHeight() / rows);
            } else if (mMode == MODE_FLOAT) {
                params = new LayoutParams(dp(100), dp(150));
                params.addRule(ALIGN_PARENT_RIGHT);
                params.rightMargin = dp(8);
                // Tiles stack down the right edge: i=1 starts 100dp from the top and i=2 at 258dp,
                // each 150dp tall with an 8dp gap.
                params.topMargin = dp(100) + (i - 1) * dp(158);
            } else {
                params = new LayoutParams(getWidth() / columns, getHeight() / rows);
                // Example with 2 columns: i=2 falls in column 0 of row 1, so its left margin is 0
                // and its top margin is height/rows.
                params.leftMargin = (i % columns) * getWidth() / columns;
                params.topMargin = (i / columns) * getHeight() / rows;
            }
            shown.get(i).setLayoutParams(params);
            if (i > 0 && mMode == MODE_FLOAT) {
                // Raised so that a full-screen view added to the layout later cannot cover the
                // tiles.
                shown.get(i).bringToFront();
            }
        }
        mVoiceLayout.bringToFront();
    }

    private int dp(float value) {
        // Rounds to the nearest pixel: 100dp at density 2.625 is 262.5, plus 0.5, cast to 263.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
