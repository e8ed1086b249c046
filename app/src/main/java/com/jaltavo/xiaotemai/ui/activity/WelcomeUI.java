/*
 * Runs the launch splash screen: it asks the start presenter for startup info, reacts to the
 * presenter's callbacks, and routes to the guide, the home screen or a timed full-screen ad. Each
 * delayed step goes through one Handler that calls back into handleMessage, and each scheduling
 * path clears pending messages first so only the latest decision fires. Failures and a missing
 * device id re-run requestStartInfo after three seconds, and a sent code re-runs fetchStartConfig.
 * Once a device id exists, showMainPage records the first-launch flag, uploads the push token and,
 * when online, downloads the script again. onBackPressed clears pending messages, and onDestroy
 * also cancels the ad timer.
 */
package com.jaltavo.xiaotemai.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.baichuan.trade.common.utils.network.NetworkUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.jaltavo.xiaotemai.App;
import com.jaltavo.xiaotemai.NotificationHelper;
import com.jaltavo.xiaotemai.R;
import com.jaltavo.xiaotemai.ToolbarActivity;
import com.jaltavo.xiaotemai.account.StartPresenter;
import com.jaltavo.xiaotemai.bean.StartRet;
import com.jaltavo.xiaotemai.util.AppGlobals;
import com.jaltavo.xiaotemai.util.CommonUtils;
import com.jaltavo.xiaotemai.util.FileUtil;
import com.jaltavo.xiaotemai.util.ImageFetcher;
import com.jaltavo.xiaotemai.util.Logger;
import com.jaltavo.xiaotemai.util.UserPrefs;
import com.jaltavo.xiaotemai.util.download.FileDownloader;
import com.statusbar.util.StatusBarUtil;

import java.io.File;
import java.util.HashMap;

public final class WelcomeUI extends ToolbarActivity implements Handler.Callback, StartPresenter.StartView {
   /**
    * Created in initialize with this activity as its callback and set to null in onDestroy;
    * callers that null-check it post nothing once it is cleared.
    */
   private Handler handler;

   /**
    * Built in initialize with this activity as its view; it reports back through the StartView
    * callbacks below.
    */
   private StartPresenter presenter;

   /**
    * Set by decideNextPage from whether the ad image is already in the image cache; an ad is only
    * scheduled when this is true, so an uncached image never delays startup.
    */
   private boolean adImageReady;
   /**
    * Kept so the skip label, the ad click and onDestroy can cancel the countdown before its
    * onFinish posts MSG_GO_HOME.
    */
   private CountDownTimer countDownTimer;

   // Message codes handled in handleMessage
   private final int MSG_GO_HOME = 1;

   private final int MSG_GO_GUIDE = 2;

   /**
    * Posted after a failed or incomplete start request and handled by calling requestStartInfo
    * again.
    */
   private final int MSG_RETRY_CHECK = 3;

   private final int MSG_SHOW_AD = 4;

   /**
    * Posted by onCodeSent and handled by fetchStartConfig rather than by a new start request.
    */
   private final int MSG_FETCH_FAILED = 5;

   /**
    * Pause before moving to the guide, home or ad, and also the countdown's tick interval.
    */
   private final long DELAY_SHORT = 1000L;

   /**
    * Delay before MSG_RETRY_CHECK and MSG_FETCH_FAILED are handled.
    */
   private final long DELAY_LONG = 3000L;

   /**
    * Starts true and only showMainPage changes it; while true decideNextPage skips the ad, so the
    * startError path, which passes true, never shows one.
    */
   private boolean isFirstLaunch = true;
   /**
    * Created lazily by findViewCached; maps a view id to the View found for it.
    */
   private HashMap viewCache;
   /**
    * Empty means no ad was clicked; an ad click stores the click URL here, and goToHome uses it as
    * the home intent's data.
    */
   private String adClickUrl = "";

   /**
    * Called from onCreate after setContentView; it has to run before requestStartInfo because that
    * uses the handler and presenter created here.
    */
   private final void initialize() {
       this.hideToolbar();
       StatusBarUtil.setColor(this, Color.TRANSPARENT, null);
      ActionBar actionBar = this.getSupportActionBar();
      if(actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(false);
         actionBar.setDisplayShowHomeEnabled(false);
         actionBar.setDisplayShowTitleEnabled(false);
      }

      App app = App.ApiHolder.getInstance();
       Context context = (Context)this;
      String versionName = app.getVersionName(context);
      // Stores the version with a "v" prefix, for example versionName 2.1 becomes "v2.1".
      AppGlobals.AppVersion.instance.setVersion("v" + versionName);
      this.handler = new Handler((Handler.Callback)this);
      CommonUtils.isNotificationEnabled(context);
       this.presenter = new StartPresenter(this, this);
   }

   /**
    * Clearing first drops any queued retry or navigation, so a new request is not followed by a
    * stale message from an earlier attempt.
    */
   private final void requestStartInfo() {
      Handler currentHandler = this.handler;
      if(currentHandler != null) {
         currentHandler.removeCallbacksAndMessages(null);
      }

      this.presenter.requestStartInfo();
   }

   /**
    * fetchStartConfig runs on every call through prepareStart, and the token upload follows only
    * when a stored push token is non-empty.
    */
   private final void sendPushToken() {
       this.prepareStart();
      String pushToken = UserPrefs.getJpushToken();
      boolean isTokenEmpty;
      if(((CharSequence)pushToken).length() == 0) {
         isTokenEmpty = true;
      } else {
         isTokenEmpty = false;
      }

      if(!isTokenEmpty) {
         this.presenter.uploadPushToken(this);
      }

   }

   private final void fetchStartConfig() {
      this.presenter.fetchStartConfig();
   }

   /**
    * Reached through onBindSuccess. If the guide flag is set, MSG_GO_GUIDE is posted. Otherwise
    * the ad is shown only when ads are enabled, the image is cached and this is not a first
    * launch; in every other case MSG_GO_HOME is posted. Each message waits DELAY_SHORT; for
    * example, ads on, image cached and isFirstLaunch false give MSG_SHOW_AD after 1000 ms.
    */
   private final void decideNextPage() {
      StartRet.AppScreenBean adInfo = UserPrefs.getScreenAdInfo();
      String imgUrl = adInfo.getImgUrl();
      this.adImageReady = ImageFetcher.INSTANCE.isCached(imgUrl);
      Handler currentHandler = this.handler;
      // Pending retries are cleared so they cannot restart the start request once a route is
      // chosen.
      if(currentHandler != null) {
         currentHandler.removeCallbacksAndMessages(null);
      }

      int what;
      if(UserPrefs.isShowGuide()) {
         what = this.MSG_GO_GUIDE;
         Handler guideHandler = this.handler;
         if(guideHandler == null) {
            return;
         }

         guideHandler.sendEmptyMessageDelayed(what, this.DELAY_SHORT);
      } else {
         if(!UserPrefs.isShowAd() || !this.adImageReady || this.isFirstLaunch) {
            what = this.MSG_GO_HOME;
            Handler homeHandler = this.handler;
            if(homeHandler == null) {
               return;
            }

             homeHandler.sendEmptyMessageDelayed(what, this.DELAY_SHORT);
            return;
         }

         what = this.MSG_SHOW_AD;
         Handler adHandler = this.handler;
         if(adHandler == null) {
            return;
         }

         adHandler.sendEmptyMessageDelayed(what, this.DELAY_SHORT);
      }

   }

   /**
    * There are three exits: the countdown ending, the skip label and an ad click. Each one cancels
    * the timer and posts MSG_GO_HOME, and only the ad click also records the click URL.
    */
   private final void showAd() {
       final int nextMessage = this.MSG_GO_HOME;
      SimpleDraweeView adView = (SimpleDraweeView)this.findViewCached(R.id.iv_ad);
      StartRet.AppScreenBean adInfo = UserPrefs.getScreenAdInfo();
      adView.setImageURI(adInfo.getImgUrl());
       TextView countDownView = (TextView)this.findViewCached(R.id.tv_ad_count_down);
      countDownView.setVisibility(View.VISIBLE);
      StartRet.AppScreenBean durationInfo = UserPrefs.getScreenAdInfo();
      // Seconds become milliseconds plus 100. For 5 s that is 5100 ms, so with 1000 ms ticks the
      // label shows 5, 4, 3, 2, 1 from millisUntilFinished/1000, and onFinish then writes 0. The
      // extra 100 ms keeps a slightly late tick from losing a whole second in the integer
      // division.
      long millisInFuture = durationInfo.getDurationTime() * 1000 + 100L;
      final CountDownTimer timer = new CountDownTimer(millisInFuture, this.DELAY_SHORT) {
         @Override
         public void onFinish() {
            CountDownTimer runningTimer = WelcomeUI.this.countDownTimer;
            if(runningTimer != null) {
               runningTimer.cancel();
            }

             TextView finishedView = (TextView)WelcomeUI.this.findViewCached(R.id.tv_ad_count_down);
            // The label reads "skip ad" followed by the seconds left.
            finishedView.setText((CharSequence)"跳过广告 0");
            Handler currentHandler = WelcomeUI.this.handler;
            if(currentHandler != null) {
               currentHandler.sendEmptyMessage(nextMessage);
            }

         }

         @Override
         public void onTick(long millisUntilFinished) {
            Logger.info("hhh---," + "millisUntilFinished = " + millisUntilFinished);
            TextView tickView = (TextView)WelcomeUI.this.findViewCached(R.id.tv_ad_count_down);
            tickView.setText((CharSequence)("跳过广告 " + millisUntilFinished / (long)1000));
         }
      };
      // Stored in the field before it starts so the click handlers and onDestroy can cancel this
      // timer.
      this.countDownTimer = timer;
      CountDownTimer startedTimer = this.countDownTimer;
      if(startedTimer != null) {
         startedTimer.start();
      }

      ((TextView)this.findViewCached(R.id.tv_ad_count_down)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            // Cancelling before posting stops onFinish from sending a second MSG_GO_HOME.
            CountDownTimer runningTimer = WelcomeUI.this.countDownTimer;
            if(runningTimer != null) {
               runningTimer.cancel();
            }

            Handler currentHandler = WelcomeUI.this.handler;
            if(currentHandler != null) {
               currentHandler.sendEmptyMessage(nextMessage);
            }

         }
      });
      ((SimpleDraweeView)this.findViewCached(R.id.iv_ad)).setOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            CountDownTimer runningTimer = WelcomeUI.this.countDownTimer;
            if(runningTimer != null) {
               runningTimer.cancel();
            }

             WelcomeUI activity = WelcomeUI.this;
            StartRet.AppScreenBean clickInfo = UserPrefs.getScreenAdInfo();
            String clickUrl = clickInfo.getClickUrl();
            // Saved before posting so goToHome, run later from the handler, opens the ad's click
            // URL.
            activity.adClickUrl = clickUrl;
            Handler currentHandler = WelcomeUI.this.handler;
            if(currentHandler != null) {
               currentHandler.sendEmptyMessage(nextMessage);
            }

         }
      });
   }

   /**
    * Clears the guide flag so later launches take decideNextPage's ad or home branch. It forwards
    * the launch URI and the isPush extra, then finishes so back does not return to the splash.
    */
   private final void goToGuide() {
       UserPrefs.setShowGuide(false);
      Intent launchIntent = this.getIntent();
      Uri data = launchIntent.getData();
      Intent guideIntent = new Intent((Context)this, GuideUI.class);
      guideIntent.setData(data);
      guideIntent.putExtra("isPush", this.getIntent().getBooleanExtra("isPush", false));
      this.startActivity(guideIntent);
      this.finish();
   }

   /**
    * A clicked ad's URL comes before the launch data as the home intent's data. The isPush extra
    * is forwarded and the splash finishes.
    */
   private final void goToHome() {
       // Without a clicked ad the launch intent's data is passed on
       Uri uri = this.adClickUrl.length() > 0 ? Uri.parse(this.adClickUrl) : null;
      if(uri == null) {
         Intent launchIntent = this.getIntent();
         uri = launchIntent.getData();
      }

      Logger.info("MC welcome uri = " + uri);
      Intent homeIntent = new Intent((Context)this, HomeUI.class);
      homeIntent.setData(uri);
      homeIntent.putExtra("isPush", this.getIntent().getBooleanExtra("isPush", false));
      this.startActivity(homeIntent);
      this.finish();
   }

   /**
    * Looks up each id once and returns the stored View after that. A null lookup result is stored
    * too, but it still counts as a miss, so findViewById runs again on the next call.
    */
   @Override
   public View findViewCached(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

       View cached = (View)this.viewCache.get(Integer.valueOf(id));
      View view = cached;
      if(cached == null) {
         view = this.findViewById(id);
         this.viewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   /**
    * The presenter reports that binding has finished, and routing starts from here.
    */
   @Override
   public void onBindSuccess() {
       this.decideNextPage();
   }

   /**
    * An empty device id means the start data is incomplete, so everything pending is cleared and
    * requestStartInfo is retried after 3000 ms.
    */
   @Override
   public void showMainPage(boolean isFirstLaunch) {
      String deviceId = UserPrefs.getDeviceId();
      boolean isDeviceIdEmpty;
      if(((CharSequence)deviceId).length() == 0) {
         isDeviceIdEmpty = true;
      } else {
         isDeviceIdEmpty = false;
      }

      Handler currentHandler;
      if(isDeviceIdEmpty) {
         currentHandler = this.handler;
         if(currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
         }

         currentHandler = this.handler;
         if(currentHandler != null) {
            currentHandler.sendEmptyMessageDelayed(this.MSG_RETRY_CHECK, this.DELAY_LONG);
         }

      } else {
         // Stored before any routing so a later decideNextPage sees whether this is a first
         // launch.
         this.isFirstLaunch = isFirstLaunch;
          this.sendPushToken();
          // Only when the network is available is the script directory deleted, recreated and
          // downloaded into, so the download lands in an empty directory. Offline, the existing
          // files stay.
          if (NetworkUtils.isNetworkAvaiable(((Context) this))) {
              FileUtil.deleteFile(AppGlobals.instance.getJsPath());
              FileUtil.ensureDirectory(AppGlobals.instance.getJsPath());
              FileDownloader.download(App.getScriptUrl(),
                      new File(AppGlobals.instance.getJsPath()),
                      new ScriptDownloadListener());
          }
      }
   }

   /**
    * Replaces any pending message with fetchStartConfig after 3000 ms.
    */
   @Override
   public void onCodeSent() {
       Handler currentHandler = this.handler;
      if(currentHandler != null) {
         currentHandler.removeCallbacksAndMessages(null);
      }

       Handler retryHandler = this.handler;
      if(retryHandler != null) {
         retryHandler.sendEmptyMessageDelayed(this.MSG_FETCH_FAILED, this.DELAY_LONG);
      }

   }

   /**
    * If error is true, the start request is retried after 3000 ms. If it is false and a device id
    * exists, this carries on as showMainPage(true), which rules out the ad for this launch.
    * Without a device id it retries as well.
    */
   @Override
   public void startError(boolean error) {
      Handler currentHandler;
      if(error) {
         currentHandler = this.handler;
         if(currentHandler != null) {
            currentHandler.removeCallbacksAndMessages(null);
         }

         currentHandler = this.handler;
         if(currentHandler != null) {
            currentHandler.sendEmptyMessageDelayed(this.MSG_RETRY_CHECK, this.DELAY_LONG);
         }

      } else {
         String deviceId = UserPrefs.getDeviceId();
         boolean hasDeviceId;
         if(((CharSequence)deviceId).length() > 0) {
            hasDeviceId = true;
         } else {
            hasDeviceId = false;
         }

         if(hasDeviceId) {
            this.showMainPage(true);
         } else {
            currentHandler = this.handler;
            if(currentHandler != null) {
               currentHandler.removeCallbacksAndMessages(null);
            }

            currentHandler = this.handler;
            if(currentHandler != null) {
               currentHandler.sendEmptyMessageDelayed(this.MSG_RETRY_CHECK, this.DELAY_LONG);
            }

         }
      }
   }

   /**
    * Handles messages posted by this class. Each known code maps to one step and returns true;
    * unknown codes return false so the Handler falls back to its own handleMessage.
    */
   @Override
   public boolean handleMessage(Message msg) {
      int what = msg.what;
      if(what == this.MSG_GO_HOME) {
          this.goToHome();
          return true;
      } else if(what == this.MSG_GO_GUIDE) {
          this.goToGuide();
          return true;
      } else if(what == this.MSG_RETRY_CHECK) {
          this.requestStartInfo();
          return true;
      } else if(what == this.MSG_FETCH_FAILED) {
          this.fetchStartConfig();
          return true;
      } else {
          if (what == this.MSG_SHOW_AD) {
              this.showAd();
              return true;
          } else {
              return false;
          }
      }
   }

   /**
    * Public entry that fetches the start configuration; sendPushToken calls it before uploading
    * the token.
    */
   public void prepareStart() {
       this.fetchStartConfig();
   }

   /**
    * After the default back handling, this removes the first pending kind found, checking guide,
    * home, retry and ad in that order. It then clears every message, including MSG_FETCH_FAILED,
    * so no delayed navigation or retry fires after the user backs out. onDestroy cancels the
    * countdown.
    */
   @Override
   public void onBackPressed() {
       super.onBackPressed();
      Handler checkHandler = this.handler;
       Handler removeHandler;
       int what;
      if(checkHandler != null) {
         checkHandler = this.handler;

         what = this.MSG_GO_GUIDE;
         if(checkHandler.hasMessages(what)) {
            removeHandler = this.handler;
            if(removeHandler != null) {
               what = this.MSG_GO_GUIDE;
                removeHandler.removeMessages(what);
            }
         } else {
            checkHandler = this.handler;

            what = this.MSG_GO_HOME;
            if(checkHandler.hasMessages(what)) {
               removeHandler = this.handler;
               if(removeHandler != null) {
                  what = this.MSG_GO_HOME;
                   removeHandler.removeMessages(what);
               }
            } else {
               checkHandler = this.handler;

               what = this.MSG_RETRY_CHECK;
               if(checkHandler.hasMessages(what)) {
                  removeHandler = this.handler;
                  if(removeHandler != null) {
                     what = this.MSG_RETRY_CHECK;
                      removeHandler.removeMessages(what);
                  }
               } else {
                  checkHandler = this.handler;

                  what = this.MSG_SHOW_AD;
                  if(checkHandler.hasMessages(what)) {
                     removeHandler = this.handler;
                     if(removeHandler != null) {
                        what = this.MSG_SHOW_AD;
                         removeHandler.removeMessages(what);
                     }
                  }
               }
            }
         }
      }

      removeHandler = this.handler;
      if(removeHandler != null) {
         removeHandler.removeCallbacksAndMessages(null);
      }

   }

   /**
    * The window feature and the fullscreen flag are set before super.onCreate and setContentView,
    * because requestWindowFeature has to come before content is set. After that come initialize,
    * clearing notifications and the first start request.
    */
   @Override
   public void onCreate(Bundle savedInstanceState) {
       this.requestWindowFeature(Window.FEATURE_NO_TITLE);
       Window window = this.getWindow();
       window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
       super.onCreate(savedInstanceState);
       this.setContentView(R.layout.activity_welcome);
      this.initialize();
      NotificationHelper.cancelAllNotifications((Context)this);
       this.requestStartInfo();
   }

   /**
    * Cancels the countdown first so its onFinish cannot post, then clears pending messages.
    */
   @Override
   public void onDestroy() {
       super.onDestroy();
      CountDownTimer timer = this.countDownTimer;
      if(timer != null) {
         timer.cancel();
      }

       Handler checkHandler;
       Handler removeHandler;
       int what;
      checkHandler = this.handler;

      if(checkHandler.hasMessages(this.MSG_GO_GUIDE)) {
         removeHandler = this.handler;
         if(removeHandler != null) {
            what = this.MSG_GO_GUIDE;
             removeHandler.removeMessages(what);
         }
      } else {
         checkHandler = this.handler;

         if(checkHandler.hasMessages(this.MSG_GO_HOME)) {
            removeHandler = this.handler;
            if(removeHandler != null) {
               what = this.MSG_GO_HOME;
                removeHandler.removeMessages(what);
            }
         } else {
            checkHandler = this.handler;

            if(checkHandler.hasMessages(this.MSG_RETRY_CHECK)) {
               removeHandler = this.handler;
               if(removeHandler != null) {
                  what = this.MSG_RETRY_CHECK;
                   removeHandler.removeMessages(what);
               }
            } else {
               checkHandler = this.handler;

               if(checkHandler.hasMessages(this.MSG_SHOW_AD)) {
                  removeHandler = this.handler;
                  if(removeHandler != null) {
                     what = this.MSG_SHOW_AD;
                      removeHandler.removeMessages(what);
                  }
               }
            }
         }
      }

      removeHandler = this.handler;
      if(removeHandler != null) {
         removeHandler.removeCallbacksAndMessages(null);
      }

       // With the handler null, callbacks from the presenter or the listeners that null-check it
       // do nothing after destruction.
       this.handler = (Handler)null;
      NotificationHelper.releaseManager();
   }
}
