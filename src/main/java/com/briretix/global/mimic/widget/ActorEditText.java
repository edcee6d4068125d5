/*
 * An EditText that tracks @-mentions of users. Typing a single '@' opens the mention picker with
 * request code 2027. The chosen user is then added through setActor as "@nickname " and stored in
 * mActor. The text watcher keeps mActor in step with the text: deleting the space after a mention
 * removes the whole mention and tells the delete listener, and after every edit any actor whose
 * "@nickname " is gone is dropped. generateActorsJson turns the remaining list into JSON.
 */
package com.briretix.global.mimic.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

import com.google.gson.Gson;
import com.briretix.global.mimic.logger.Console;
import com.briretix.global.mimic.network.http.bean.CommentBean;
import com.briretix.global.mimic.view.activity.BaseActivity;
import com.briretix.global.mimic.view.activity.CommentAssociationActivity;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class ActorEditText extends EditText {

    private static final String TAG = "ActorEditText";
    private static final char SYMBOL_AT = '@';
    private static final String SYMBOL_SPACE = " ";

    private ArrayList<CommentBean.Actor> mActor;
    private Gson mGson = new Gson();
    private Context mContext;

    private OnDeleteActorListener mOnDeleteActorListener;

    public ActorEditText(Context context) {
        super(context);
        initView(context);
    }

    public ActorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ActorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        mContext = context;
        mActor = new ArrayList<>();
        addTextChangedListener(new ActorTextWatcher());
    }

    /**
     * The state saved in beforeTextChanged is read in afterTextChanged of the same edit, which
     * depends on the framework calling the three methods in that order.
     */
    private class ActorTextWatcher implements TextWatcher {
        private final static int ADD = 1;
        private final static int DELETE = 0;
        private int behavior = ADD;
        private int startIndex;
        private int characterNum;
        private String originalStr;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // An after of 0 means count characters are replaced by nothing, a pure deletion. The
            // text before the edit is saved because afterTextChanged only sees the result.
            if (after == DELETE) {
                behavior = DELETE;
                startIndex = start;
                characterNum = count;
                originalStr = s.toString();
            }
            Console.d(TAG, "beforeTextChanged content:" + s
                    + " start:" + start + " count:" + count + " after:" + after);
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            // Fires only when exactly one '@' is inserted; pasting several characters that include
            // '@' does not open the picker. The cast requires the view's context to be a
            // BaseActivity.
            if (lengthAfter == 1 && SYMBOL_AT == text.charAt(start)) {
                CommentAssociationActivity.launch((BaseActivity) mContext, 2027);
            }
            Console.d(TAG, "onTextChanged content:" + text
                    + " start:" + start + " lengthBefore:" + lengthBefore + " lengthAfter:" + lengthAfter);
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(originalStr)) {
                // 删除了一个空格时，检查空格前是否是一个@成员
                if (behavior == DELETE && characterNum == 1
                        && SYMBOL_SPACE.charAt(0) == originalStr.charAt(startIndex)) {
                    // Example: in "hi @tom " the space at index 7 is deleted. The last '@' in "hi
                    // @tom" is at 3, so nickName is "tom", and if tom is in mActor the range 3 to
                    // 7 is removed, leaving "hi ".
                    int start = originalStr.substring(0, startIndex).lastIndexOf(SYMBOL_AT);
                    // -1 means it's not an actor string
                    if (-1 != start) {
                        String nickName = originalStr.substring(start + 1, startIndex);
                        deleteCheckActor(nickName, start, startIndex);
                    }
                    behavior = ADD;
                    startIndex = 0;
                    originalStr = null;
                }
            }
            // Runs after every edit, including the nested edit caused by getText().delete in
            // deleteCheckActor.
            checkActor(s.toString());
            Console.d(TAG, "afterTextChanged content:" + s);
        }

        private void deleteCheckActor(final String nickName, final int start, final int end) {
            int size = mActor.size();
            for (int i = 0; i < size; i++) {
                CommentBean.Actor actor = mActor.get(i);
                if (nickName.equals(actor.nickname)) {
                    getText().delete(start, end);
                    mActor.remove(actor);
                    if(mOnDeleteActorListener != null){
                        mOnDeleteActorListener.onDeleteActor(actor.userid,actor.userid);
                    }
                    break;
                }
            }
        }

        private void checkActor(String content) {
            int size = mActor.size();
            // Goes from the end so that removing by index does not shift entries not yet visited.
            // A mention is kept as long as its "@nickname " appears anywhere in the text.
            for (int i = size; i > 0; i--) {
                CommentBean.Actor actor = mActor.get(i - 1);
                String actorFlag = getActorText(actor.nickname);
                if (-1 == content.indexOf(actorFlag)) {
                    mActor.remove(i - 1);
                }
            }
        }
    }

    /**
     * 设置@成员列表
     */
    public void initActorsList(ArrayList<CommentBean.Actor> actor) {
        // Copies nickname and userid into new Actor objects, so mActor never holds the caller's
        // objects.
        mActor.clear();
        if (actor != null && actor.size() > 0) {
            for (CommentBean.Actor user : actor) {
                CommentBean.Actor result = new CommentBean.Actor();
                result.nickname = user.nickname;
                result.userid = user.userid;
                mActor.add(result);
            }
        }
    }

    public void setActor(String nickName, String userId) {
        if (TextUtils.isEmpty(nickName) || TextUtils.isEmpty(userId)) {
            return;
        }

        // 光标前已有的@需要去掉
        int select = getSelectionStart();
        // Removes the '@' just before the cursor, the one typed to open the picker, so the
        // inserted mention does not start with "@@".
        if ((select > 0) && (SYMBOL_AT == getText().charAt(select - 1))) {
            getText().delete(select - 1, select);
        }
        addActor(nickName, userId);
    }

    private void addActor(String nickName, String uId) {
        // 超过长度不添加
        String content = getText().toString();
        String actor = getActorText(nickName);

        // Total length is capped at 50 characters. For example, 45 characters plus "@tom " (5) is
        // 50 and is allowed, while "@toms " (6) would make 51 and is dropped silently.
        if (content.length() + actor.length() > 50) {
            return;
        }

        int size = mActor.size();
        for (int i = 0; i < size; i++) {
            CommentBean.Actor item = mActor.get(i);
            // A user already in the list by userid is not added again, but the '@' removed in
            // setActor stays removed.
            if (item.userid.equals(uId)) {
                return;
            }
        }

        int selectionStart = getSelectionStart();
        // The insert runs the watcher before the new actor is added, so that checkActor pass does
        // not check it.
        getText().insert(selectionStart, actor);
        CommentBean.Actor result = new CommentBean.Actor();
        result.nickname = nickName;
        result.userid = uId;
        mActor.add(result);
    }

    private String getActorText(String nickName) {
        return "@" + nickName + " ";
    }

    /**
     * 生成发送需要的actor信息
     */
    public String generateActorsJson() {
        // Returns an empty string when there are no actors or serialisation throws; otherwise it
        // returns a JSON array of the Actor objects.
        String actor = "";
        try {
            if ((mActor != null) && (mActor.size() > 0)) {
                actor = mGson.toJson(mActor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return actor;
    }

    /**
     * @成员被删除时回调
     */
    public interface OnDeleteActorListener {
        void onDeleteActor(String nickName, String uid);
    }

    public void setOnDeleteActorListener(OnDeleteActorListener listener) {
        this.mOnDeleteActorListener = listener;
    }

}
