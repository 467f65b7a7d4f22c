/*
 * Hosts one search task's web page and reports the page as done once it has been actively viewed
 * long enough. Intent extras supply the start URL, the note, the search word and the required
 * seconds. The web fragment's progress callback opens a counting window, and touches keep that
 * window alive. A one-second tick runs only between onStart and onStop; it checks the window and
 * sends a completion request. After a reward, the window stays closed until the next full page
 * load, and a server reply marked done blocks any further requests.
 */
package com.obbevel.mygold;

import static com.google.common.base.Strings.nullToEmpty;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.common.base.Strings;
import com.obbevel.duoduo.R;
import com.obbevel.mygold.utils.ApiCallback;
import com.obbevel.mygold.utils.ApiClient;
import com.obbevel.mygold.common.TimeUtils;
import com.obbevel.mygold.utils.ToastUtils;
import com.obbevel.mygold.service.SearchTaskServiceBackend;

import com.orhanobut.logger.Logger;

import retrofit2.Call;
import retrofit2.Response;

public class SearchTaskWebActivity extends BaseActivity {
    public WebViewFragment webViewFragment;
    public Handler tickHandler;
    public String searchWord;
    public String pageTitle;
    /**
     * Reset in onCreate and in every onStart; page loads that finish within 5000 ms of it do not
     * start counting.
     */
    public long startTime = 0;
    /**
     * 0 until the first page finishes loading, 1 after that first load or once a page is counted,
     * and a real timestamp once counting starts; tick only counts when it is above 1.
     */
    public long taskStart = 0;
    /**
     * Deadline for counted time: each touch-up moves it to now + 15000 ms, and tick counts no time
     * past it.
     */
    public long expireTime = 0;
    /**
     * True while a completion request is in flight, and left true for good once the server reports
     * the task done.
     */
    public boolean submitting = false;
    /**
     * Milliseconds of counted viewing needed per page, taken from the intent's seconds.
     */
    public int intervalMillis = 0;
    public Call<SearchTaskServiceBackend.CompleteRes> completeCall;
    public boolean noteVisible = true;

    /**
     * Milliseconds that tick adds while idle past expireTime; they are subtracted from now so idle
     * time is not counted. Reset whenever counting starts.
     */
    public int pausedTime = 0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only the finger-up of a gesture extends the deadline. The note fades out on the first
        // one and stays hidden until a reward reply brings a new note.
        if(ev.getAction() == MotionEvent.ACTION_UP) {
            expireTime = TimeUtils.now() + 15000;
            if(noteVisible) {
                noteVisible = false;
                findViewById(R.id.noteContainer).animate().alpha(0.0f).setDuration(200).start();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_task_web);

        webViewFragment = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webviewFragment);
        webViewFragment.init();
        webViewFragment.loadUrl(getIntent().getStringExtra("url"));
        tickHandler = new Handler();
        TextView note = findViewById(R.id.note);
        note.setText(Html.fromHtml(nullToEmpty(getIntent().getStringExtra("note"))));

        // For example, an extra of 45 gives 45000, and a missing extra gives the default 30, so
        // 30000.
        intervalMillis = getIntent().getIntExtra("interval", 30) * 1000;
        searchWord = getIntent().getStringExtra("word");
        TextView title = findViewById(R.id.title);
        title.setText(nullToEmpty(getIntent().getStringExtra("title")));

        this.startTime = TimeUtils.now();

        webViewFragment.setOnTitleListener(x ->  applyTitle(title, x));
        // Progress reaches 100 each time a load finishes, which is what drives the counting
        // window.
        webViewFragment.setOnProgressListener(x ->  onPageProgress(x));

        findViewById(R.id.img_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.img_back).setOnClickListener(this::onBackClicked);
    }

    private void applyTitle(TextView tv, String x) {
        if(!Strings.isNullOrEmpty(x)) {
            tv.setText(x);
        }
        // Stored even when null or empty, unlike the header, which keeps its old text; this value
        // is sent as the title of the completion request.
        pageTitle = x;
    }

    private void onPageProgress(int i) {

        // Only finished loads matter. The first one just moves taskStart from 0 to 1, so the
        // initial page never starts counting. Any later one, more than 5 seconds after startTime,
        // starts the window, or restarts it even when counting is already underway.
        if(i == 100) {
            if(taskStart == 0) {
                taskStart = 1;
            }else if(TimeUtils.now() > startTime + 5000){
                taskStart = TimeUtils.now();
                expireTime = TimeUtils.now() + 15000;
                pausedTime = 0;
                Logger.d("SearchTask:start" + this.taskStart);
            }

        }
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onBackClicked(View view) {
        // Walks the web history first and leaves the activity only when there is none; the
        // hardware back key below does the same.
        if (webViewFragment.canGoBack()) {
            webViewFragment.goBack();
        } else {
            finish();
        }
    }

    //拦截返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // If anything here throws, the key press is still reported as handled by returning true.
        try {
            if ((keyCode == KeyEvent.KEYCODE_BACK)) {
                if (webViewFragment.canGoBack()) {
                    webViewFragment.goBack();
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            }
            return super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
        this.startTime = TimeUtils.now();
        // The first tick runs a second after the activity becomes visible. Each tick reschedules
        // itself, and the removal in onStop ends that chain.
        tickHandler.postDelayed(() -> tick(), 1000);
    }

    @Override
    public void onStop() {
        super.onStop();
        tickHandler.removeCallbacksAndMessages(null);
    }

    public final void tick() {
        // 超过15秒无触摸则暂停计时
        if (TimeUtils.now() > expireTime) {
            // Each idle tick adds a whole second, so now - pausedTime stays roughly fixed while
            // the user is idle.
            pausedTime += 1000;
            Logger.d("SearchTask:pause:"+ (pausedTime /1000));
        }
        Logger.d("SearchTask:timer:" + (Math.min(expireTime, TimeUtils.now() - pausedTime) - taskStart - intervalMillis) / 1000);
        // Example with interval 30 s and a load at T: if the user keeps touching, a request goes
        // out once now - pausedTime reaches T + 30000. With no touch after the load, expireTime
        // stays at T + 15000, so the min never reaches T + 30000 until the user touches again, and
        // the idle seconds sit in pausedTime uncounted.
        if (!submitting && taskStart > 1 && Math.min(expireTime, TimeUtils.now() - pausedTime) >= taskStart + intervalMillis) {
            Logger.d("SearchTask:timeok");
            submitting = true;
            SearchTaskServiceBackend.CompleteReq req = new SearchTaskServiceBackend.CompleteReq();
            req.word = searchWord;
            req.title = pageTitle;
            req.url = webViewFragment.getUrl();
            completeCall = ApiClient.getInstance().create(SearchTaskServiceBackend.class).completePage(req);
            completeCall.enqueue(new ApiCallback<SearchTaskServiceBackend.CompleteRes>(this){
                @Override
                public void onFailure(Call<SearchTaskServiceBackend.CompleteRes> call, Throwable t) {
                    // taskStart is unchanged, so with the flag cleared the next tick, one second
                    // later, sends the request again.
                    submitting = false;
                    Logger.d("SearchTask:requestfailed");
                }

                @Override
                public void onResponse(Call<SearchTaskServiceBackend.CompleteRes> call, Response<SearchTaskServiceBackend.CompleteRes> response) {
                    // Cleared for every reply; an unsuccessful one keeps taskStart, so the next
                    // tick retries just as after a failure.
                    submitting = false;
                    if(response.isSuccessful() && response.body() != null){
                        SearchTaskServiceBackend.CompleteRes result = response.body();

                        if(!Strings.isNullOrEmpty(result.desc)) {
                            TextView note = findViewById(R.id.note);
                            note.setText(Html.fromHtml(result.desc));
                            noteVisible = true;
                            findViewById(R.id.noteContainer).animate().alpha(1.0f).setDuration(200).start();
                        }

                        // This page is counted: the clock starts again on the next page load.
                        taskStart = 1;

                        if(result.done) {
                            //任务已做完了
                            submitting = true;
                        }

                        Logger.d("SearchTask:requestok");
                        ToastUtils.showReward(SearchTaskWebActivity.this, result.message, result.reward);
                    }else{
                        Logger.d("SearchTask:requestfailed");
                    }
                }
            });

        }
        // Rescheduled on every tick, whether or not a request was sent.
        tickHandler.postDelayed(() -> tick(), 1000);
    }
}
