/*
 * Single entry point for starting the module and moving between its screens. init runs at startup:
 * it initializes the native editing engine, runs AutoTestConfig's device test and starts
 * AssertService when it is not already running. The open and start methods put an MpRecord into an
 * Intent under the extra_record key and launch the edit or record activity with a slide-in
 * transition. startRecordActivity first secures the media permissions held by PermissionActivity.
 * The singleton holds no state of its own.
 */
package com.yixia.mprecord.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.yixia.mprecord.R;
import com.yixia.mprecord.base.AssertService;
import com.yixia.mprecord.editvideo.ui.MpRecordEditVideoActivity;
import com.yixia.mprecord.po.MpRecord;
import com.yixia.mprecord.record.ui.MpRecordActivity;
import com.yixia.permission.PermissionActivity;
import com.yixia.permission.PermissionUtils;
import com.yixia.videoedit.nativeAPI.YXVideoEditInterface;

public class MpRecordNavigator {

  private static MpRecordNavigator instance;

  public static MpRecordNavigator getInstance() {
    if (instance == null) {
      synchronized (MpRecordNavigator.class) {
        if (instance == null) {
          instance = new MpRecordNavigator();
        }
      }
    }
    return instance;
  }

  private MpRecordNavigator() {

  }

  /**
   * The context given here becomes the one AutoTestConfig keeps for its later network checks.
   */
  public void init(Context context){
    YXVideoEditInterface.getInstance().init();
    AutoTestConfig.getInstance(context).runAutoTest();
    if (!AssertService.isRunning()) {
      context.startService(new Intent(context, AssertService.class));
    }
  }


  public void openEditVideo(Activity srcActivity, MpRecord record) {
    // Reuses the source activity's own intent, so the record extra is also left on that intent.
    Intent editIntent = srcActivity.getIntent();
    editIntent.putExtra("extra_record", record);
    MpRecordEditVideoActivity.start(srcActivity, editIntent);
    srcActivity.overridePendingTransition(R.anim.mprecord_common_activity_right_in,
        0);
  }


  /**
   * An unknown class name is ignored without starting anything or reporting it.
   */
  public void startActivityByName(Activity srcActivity, Intent intent, String targetActivityName) {
    try {
      Class<?> nextClass = Class.forName(targetActivityName);
      if (nextClass != null) {
        intent.setClass(srcActivity, nextClass);
        srcActivity.startActivity(intent);
      }
    } catch (ClassNotFoundException e) {

    }
  }

  /**
   * A null intent does nothing. Otherwise the intent is retargeted to MpRecordActivity with a
   * fresh record whose from is sceneId. If media permissions are missing, the launch waits for the
   * grant callback, and R.string.ask_again is passed to the request.
   */
  public void startRecordActivity(final PermissionActivity srcActivity, int sceneId, final Intent intent) {
    if (null != intent) {
      intent.setClass(srcActivity, MpRecordActivity.class);
      MpRecord record = new MpRecord();
      record.from = sceneId;
      intent.putExtra("extra_record", record);

      if (!PermissionUtils.hasPermissions(srcActivity, srcActivity.mediaPermissions)) {
        srcActivity.requestPermissions(new PermissionActivity.GrantCallback()  {
          @Override
          public void onGranted() {
            srcActivity.startActivity(intent);
            srcActivity.overridePendingTransition(R.anim.mprecord_record_view_bottom_in, 0);

          }
        }, R.string.ask_again, srcActivity.mediaPermissions);
      } else {
        srcActivity.startActivity(intent);
        srcActivity.overridePendingTransition(R.anim.mprecord_record_view_bottom_in, 0);
      }
    }
  }
}
