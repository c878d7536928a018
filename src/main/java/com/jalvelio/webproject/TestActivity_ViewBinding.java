/*
 * Butterknife-style view binding for TestActivity, which connects a test screen's layout to the
 * activity. The constructor looks up three display views and writes them into the activity's
 * fields. It then finds each test button, keeps it in a field of its own, and attaches a click
 * listener that calls the matching no-argument method on the activity. unbind() reverses all of
 * this exactly once: it clears the activity's view fields, detaches every listener and drops every
 * stored button. After that the activity no longer holds views of a layout that is being torn
 * down.
 */
package com.jalvelio.webproject;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.xfd365.nongshop.R;

public class TestActivity_ViewBinding implements Unbinder {
  /**
   * Activity that receives the bound views and click callbacks. It is set in the constructor and
   * nulled by unbind(), which is also how a second unbind() is detected.
   */
  private TestActivity target;

  /**
   * Each of these fields holds one button found in the constructor. They are kept only so unbind()
   * can detach that button's listener; the activity itself never sees them.
   */
  private View viewMainActivity;
  private View viewMakeToken;
  private View viewTestVideo;
  private View viewTestQrcode;
  private View viewTestQrcode2;
  private View viewTestQrcodeHttp;
  private View viewStartLocation;
  private View viewStopLocation;
  private View viewIsStartLocation;
  private View viewAdbd;
  private View viewTaskStart;
  private View viewTaskStop;
  private View viewBackServerStop;
  private View viewStartDog;
  private View viewStopDog;
  private View viewViewCache;
  private View viewLoadCache;
  private View viewAddCacheView;
  private View viewCacheUpload;
  private View viewNLoc1;
  private View viewNLoc2;
  private View viewSingleDialog;
  private View viewIsNeedKeep;
  private View viewStartNettyHttp;
  private View viewStopNettyHttp;
  private View viewGetSignInfo;
  private View viewPayTest;
  private View viewPayTestWx;
  private View viewPayTestDialog;
  private View viewTestBtPrintState;
  private View viewTestBtPrintTask;
  private View viewTestBtPrintClose;
  private View viewTestBt;
  private View viewTestUuid;
  private View viewTestFace;
  private View viewTestShortcut;
  private View viewTestMulwater;
  private View viewTestOnewater;
  private View viewStartReadNfc;
  private View viewStopReadNfc;
  private View viewStartUsb;
  private View viewEndUsb;
  private View viewSendUsb;

  /**
   * The source view must already contain the inflated layout, because every lookup below is
   * required. A single missing id stops binding with an IllegalStateException whose message names
   * the field or method from the description string.
   */
  public TestActivity_ViewBinding(TestActivity target, View source) {
    this.target = target;

    // The cast to TextView is checked, so if the id belongs to a view of another type, binding
    // fails with an exception instead of storing a wrongly typed view.
    target.textView = Utils.findRequiredViewAsType(source, R.id.textView, "field 'textView'", TextView.class);
    target.imagePic = Utils.findRequiredViewAsType(source, R.id.imageView_pic, "field 'imagePic'", ImageView.class);
    target.textLogUsb = Utils.findRequiredViewAsType(source, R.id.textView_log_usb, "field 'textLogUsb'", TextView.class);
    // One local variable is reused for every button: after each lookup it is copied into that
    // button's field before the next lookup overwrites it.
    View view;
    // The description string names the activity method this button triggers, so a missing button
    // produces an error that points at main().
    view = Utils.findRequiredView(source, R.id.button_main_activity, "method 'main'");
    viewMainActivity = view;
    // Butterknife's DebouncingOnClickListener shares one enabled flag across all its instances. A
    // click that arrives before the previous one has been re-enabled on the main thread is
    // dropped, even when it lands on a different button here.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // target is the constructor parameter, not the field, so the listener keeps calling this
        // activity even after unbind() has nulled the field. unbind() detaches the listener so
        // that this reference no longer triggers calls.
        target.main();
      }
    });
    // Every remaining button repeats the same three steps: a required lookup, storing the view in
    // its field for unbind(), and a debounced listener that calls one activity method with no
    // arguments.
    view = Utils.findRequiredView(source, R.id.button_make_token, "method 'token'");
    viewMakeToken = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.token();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_video, "method 'capVideo'");
    viewTestVideo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.capVideo();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_qrcode, "method 'testQrcode'");
    viewTestQrcode = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testQrcode();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_qrcode2, "method 'testQrcode2'");
    viewTestQrcode2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testQrcode2();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_qrcode_http, "method 'testHttpQrcode'");
    viewTestQrcodeHttp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testHttpQrcode();
      }
    });
    // Location start, stop and the status check are three separate buttons with three separate
    // methods. The binding calls whichever one is clicked and imposes no order among them.
    view = Utils.findRequiredView(source, R.id.button_start_location, "method 'startLoc'");
    viewStartLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startLoc();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop_location, "method 'stopLoc'");
    viewStopLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopLoc();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_is_start_location, "method 'isStart'");
    viewIsStartLocation = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.isStart();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_adbd, "method 'adbd'");
    viewAdbd = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.adbd();
      }
    });
    // The start and stop buttons for tasks, the background server and the dog feature each call
    // their own method independently. Nothing here prevents a stop click before any start.
    view = Utils.findRequiredView(source, R.id.button_task_start, "method 'startTask'");
    viewTaskStart = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startTask();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_task_stop, "method 'stopTask'");
    viewTaskStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopTask();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_back_server_stop, "method 'stopBackServer'");
    viewBackServerStop = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopBackServer();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_start_dog, "method 'startDog'");
    viewStartDog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startDog();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop_dog, "method 'stopDog'");
    viewStopDog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopDog();
      }
    });
    // The cache buttons for view, load, add and upload each forward to their own method on the
    // activity.
    view = Utils.findRequiredView(source, R.id.button_view_cache, "method 'viewCaches'");
    viewViewCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.viewCaches();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_load_cache, "method 'loadCaches'");
    viewLoadCache = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.loadCaches();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_add_cache_view, "method 'addCaches'");
    viewAddCacheView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addCaches();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cache_upload, "method 'uploadCache'");
    viewCacheUpload = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.uploadCache();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_n_loc_1, "method 'testNLoc'");
    viewNLoc1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testNLoc();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_n_loc_2, "method 'testNLoc2'");
    viewNLoc2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testNLoc2();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_single_dialog, "method 'onSingleDialog'");
    viewSingleDialog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSingleDialog();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_is_need_keep, "method 'isNeedTest'");
    viewIsNeedKeep = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.isNeedTest();
      }
    });
    // The HTTP start and stop buttons map to startHttp() and stopHttp(); the ids say netty, but
    // the binding only forwards the click.
    view = Utils.findRequiredView(source, R.id.button_start_netty_http, "method 'startHttp'");
    viewStartNettyHttp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startHttp();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop_netty_http, "method 'stopHttp'");
    viewStopNettyHttp = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.stopHttp();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_get_sign_info, "method 'getSignInfo'");
    viewGetSignInfo = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.getSignInfo();
      }
    });
    // The three pay-test buttons each call a separate activity method: testPay(), testWxPay() and
    // testDialog().
    view = Utils.findRequiredView(source, R.id.button_pay_test, "method 'testPay'");
    viewPayTest = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_test_wx, "method 'testWxPay'");
    viewPayTestWx = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testWxPay();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_pay_test_dialog, "method 'testDialog'");
    viewPayTestDialog = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testDialog();
      }
    });
    // The printer state, print task and close-printer buttons are independent; each click runs one
    // activity method.
    view = Utils.findRequiredView(source, R.id.button_test_bt_print_state, "method 'testState'");
    viewTestBtPrintState = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testState();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_bt_print_task, "method 'testPrintTask'");
    viewTestBtPrintTask = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testPrintTask();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_bt_print_close, "method 'testClosePrinter'");
    viewTestBtPrintClose = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testClosePrinter();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_bt, "method 'testBt'");
    viewTestBt = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testBt();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_uuid, "method 'testUuid'");
    viewTestUuid = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testUuid();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_face, "method 'testFace'");
    viewTestFace = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testFace();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_shortcut, "method 'testShortCutNum'");
    viewTestShortcut = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.testShortCutNum();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_mulwater, "method 'mulText'");
    viewTestMulwater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.mulText();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_test_onewater, "method 'oneText'");
    viewTestOnewater = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.oneText();
      }
    });
    // Starting and stopping NFC reading are separate buttons; the stop button calls endReadNfc(),
    // not a method named stopReadNfc.
    view = Utils.findRequiredView(source, R.id.button_start_read_nfc, "method 'startReadNfc'");
    viewStartReadNfc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startReadNfc();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_stop_read_nfc, "method 'endReadNfc'");
    viewStopReadNfc = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.endReadNfc();
      }
    });
    // The USB start, end and send buttons each call their own method, and sendUsb() is called
    // whether or not startUsb() was clicked first.
    view = Utils.findRequiredView(source, R.id.button_start_usb, "method 'startUsb'");
    viewStartUsb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.startUsb();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_end_usb, "method 'endUsb'");
    viewEndUsb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.endUsb();
      }
    });
    // This is the last binding, so once the constructor returns, every stored button field is
    // non-null. unbind() relies on that when it calls setOnClickListener on each field without a
    // null check.
    view = Utils.findRequiredView(source, R.id.button_send_usb, "method 'sendUsb'");
    viewSendUsb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendUsb();
      }
    });
  }

  /**
   * unbind() may run only once per binding; a second call throws instead of touching the views
   * again.
   */
  @Override
  public void unbind() {
    // The field is copied to a local so the field can be nulled before any cleanup. That makes the
    // null check the guard for any later call.
    TestActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing these fields stops the activity from holding the three display views after
    // unbinding, so its code must not use them afterwards.
    target.textView = null;
    target.imagePic = null;
    target.textLogUsb = null;

    // Each listener is removed before its field is nulled, because the field is the only reference
    // this class has to that button.
    viewMainActivity.setOnClickListener(null);
    viewMainActivity = null;
    viewMakeToken.setOnClickListener(null);
    viewMakeToken = null;
    viewTestVideo.setOnClickListener(null);
    viewTestVideo = null;
    viewTestQrcode.setOnClickListener(null);
    viewTestQrcode = null;
    viewTestQrcode2.setOnClickListener(null);
    viewTestQrcode2 = null;
    viewTestQrcodeHttp.setOnClickListener(null);
    viewTestQrcodeHttp = null;
    viewStartLocation.setOnClickListener(null);
    viewStartLocation = null;
    viewStopLocation.setOnClickListener(null);
    viewStopLocation = null;
    // The same detach-then-null pair repeats for every button field assigned in the constructor.
    viewIsStartLocation.setOnClickListener(null);
    viewIsStartLocation = null;
    viewAdbd.setOnClickListener(null);
    viewAdbd = null;
    viewTaskStart.setOnClickListener(null);
    viewTaskStart = null;
    viewTaskStop.setOnClickListener(null);
    viewTaskStop = null;
    viewBackServerStop.setOnClickListener(null);
    viewBackServerStop = null;
    viewStartDog.setOnClickListener(null);
    viewStartDog = null;
    viewStopDog.setOnClickListener(null);
    viewStopDog = null;
    viewViewCache.setOnClickListener(null);
    viewViewCache = null;
    viewLoadCache.setOnClickListener(null);
    viewLoadCache = null;
    viewAddCacheView.setOnClickListener(null);
    viewAddCacheView = null;
    viewCacheUpload.setOnClickListener(null);
    viewCacheUpload = null;
    viewNLoc1.setOnClickListener(null);
    viewNLoc1 = null;
    viewNLoc2.setOnClickListener(null);
    viewNLoc2 = null;
    viewSingleDialog.setOnClickListener(null);
    viewSingleDialog = null;
    viewIsNeedKeep.setOnClickListener(null);
    viewIsNeedKeep = null;
    viewStartNettyHttp.setOnClickListener(null);
    viewStartNettyHttp = null;
    viewStopNettyHttp.setOnClickListener(null);
    viewStopNettyHttp = null;
    viewGetSignInfo.setOnClickListener(null);
    viewGetSignInfo = null;
    viewPayTest.setOnClickListener(null);
    viewPayTest = null;
    viewPayTestWx.setOnClickListener(null);
    viewPayTestWx = null;
    viewPayTestDialog.setOnClickListener(null);
    viewPayTestDialog = null;
    viewTestBtPrintState.setOnClickListener(null);
    viewTestBtPrintState = null;
    viewTestBtPrintTask.setOnClickListener(null);
    viewTestBtPrintTask = null;
    viewTestBtPrintClose.setOnClickListener(null);
    viewTestBtPrintClose = null;
    viewTestBt.setOnClickListener(null);
    viewTestBt = null;
    viewTestUuid.setOnClickListener(null);
    viewTestUuid = null;
    viewTestFace.setOnClickListener(null);
    viewTestFace = null;
    viewTestShortcut.setOnClickListener(null);
    viewTestShortcut = null;
    viewTestMulwater.setOnClickListener(null);
    viewTestMulwater = null;
    viewTestOnewater.setOnClickListener(null);
    viewTestOnewater = null;
    viewStartReadNfc.setOnClickListener(null);
    viewStartReadNfc = null;
    viewStopReadNfc.setOnClickListener(null);
    viewStopReadNfc = null;
    viewStartUsb.setOnClickListener(null);
    viewStartUsb = null;
    viewEndUsb.setOnClickListener(null);
    viewEndUsb = null;
    // The last button is detached, so once unbind() returns, none of the buttons bound here calls
    // into the activity.
    viewSendUsb.setOnClickListener(null);
    viewSendUsb = null;
  }
}
