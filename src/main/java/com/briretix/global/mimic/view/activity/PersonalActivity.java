/*
 * Hosts a PersonalFragment built from the user id, icon and nick name in the launch intent, tagged
 * so activity results can be forwarded to it. It also turns some child-page results into its own
 * result codes for the caller that opened it with startActivityForResult.
 */
package com.briretix.global.mimic.view.activity;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.briretix.global.mimic.R;
import com.briretix.global.mimic.view.fragment.PersonalFragment;

public class PersonalActivity extends BaseActivity {
    private static final String TAG = "PersonalActivity";

    /**
     * These extra keys must match the ones read in initialData; the caller receives this
     * activity's result under requestCode.
     */
    public static void launch(BaseActivity context, String userId, String userIcon, String nickName, int requestCode) {
        Intent intent = new Intent(context, PersonalActivity.class);
        intent.putExtra("intent_param_param", userId);
        intent.putExtra("intent_param_data", userIcon);
        intent.putExtra("intent_param_additional", nickName);
        context.startActivityForResult(intent, requestCode);
    }

    @Override
    public int getMainLayout() {
        return R.layout.activity_personal;
    }

    @Override
    public void initialView() {

    }

    @Override
    public void initialData() {
        Intent intent = getIntent();
        if (intent != null) {
            // An absent extra comes back as null and is passed to the fragment unchanged.
            String userId = intent.getStringExtra("intent_param_param");
            String userIcon = intent.getStringExtra("intent_param_data");
            String nickName = intent.getStringExtra("intent_param_additional");

            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ftr = fm.beginTransaction();

            // The fragment is tagged with its simple class name so onActivityResult can find it
            // again.
            ftr.replace(R.id.activity_personal_view,
                    PersonalFragment.newInstance(userId, userIcon, nickName),
                    PersonalFragment.class.getSimpleName());
            ftr.commit();
        } else {
            // Without an intent there is nothing to show, so a toast is shown and the activity
            // closes.
            Toast.makeText(this, R.string.activity_personal_load_data_error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The fragment receives every result first, whatever its codes; the checks below only
        // decide what this activity returns.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(PersonalFragment.class.getSimpleName());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        // 将子页面的结果转换后回传给调用方
        if (requestCode == 2008 && resultCode == RESULT_OK) {
            // Mapping: 2008 with RESULT_OK returns 2001 and passes data on; 2003 with RESULT_OK or
            // 2011 with 2002 returns 2002; 2010 with RESULT_OK or 2011 with 2000 returns 2000.
            // Each request and result pair matches at most one check.
            setResult(2001, data);
        }

        if (requestCode == 2003 && resultCode == RESULT_OK) {
            setResult(2002);
        }

        if (requestCode == 2011 && resultCode == 2002) {
            setResult(2002);
        }

        if (requestCode == 2010 && resultCode == RESULT_OK) {
            setResult(2000);
        }

        if (requestCode == 2011 && resultCode == 2000) {
            setResult(2000);
        }
    }
}
