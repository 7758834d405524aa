/*
 * Runs a full-screen reward screen after a question: a treasure box opens, the earned coins spin
 * above it, and a tap flies them into the box, counts up the score and returns RESULT_OK. onCreate
 * reads the caller's extras through initializeVarilables, then uses delayed Handler posts to play
 * the box-opening sound and frames and to enable taps. The int flag, shared by the click listener,
 * the timers and the coin listeners, decides what a tap does. doCollectCoinAnimation moves the
 * coins along Bezier paths via PathEvaluator and the public setButtonLoc setters, and
 * CoinAnimationListener then schedules the count-up and closeActivity.
 */
package com.brinovik.ahaguru.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Common;

import java.util.Random;

public class TreasureBoxActivity extends AppCompatActivity {

    private ImageView treasureBox;
    private ImageView coin1;
    private ImageView coin2;
    private ImageView coin3;
    private ImageView coin4;
    
    private TextView coinLabel;
    private TextView score;

    private TextView greeting;
    private RelativeLayout fullLayout;
    int coinsForTheQuestion;
    int bonusCoinState;
    
    private ObjectAnimator anim1, anim2, anim3, anim4;
    
    int windowHeight;
    int windowWidth;
    int midWidth;
    /**
     * Score before this question; it is shown at once and counted up by coinsForTheQuestion after
     * the coins land.
     */
    long prevScore;
    private int BONUS_COIN_FILL_ANGLE = 0;
    private int BONUS_COIN_FILLING_DURATION = 1200;
    private CircleAngleAnimation angleAnimation;
    boolean isCorrect;
    private int flag = 0;
    /**
     * Created on the main thread while the activity is built, so every delayed runnable here runs
     * on the UI thread, where views may be touched.
     */
    private Handler handler = new Handler();
    private AnimationDrawable coinAnimation;
    private AnimationDrawable frameAnimation;
    private AnimationDrawable frameCoinAnimation;
    private MediaPlayer player = null;
    private MediaPlayer mplayer = null;
    /**
     * One of these is picked at random for a correct answer.
     */
    private String[] congratsMsg = new String[]{"You Rock!","Way to go!","That was Awesome!","You are the Best!","You are a Star!","You are Terrific!"};
    private String[] answeredWrongMsg = new String[]{"OOPS"};

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set; doing it later throws.
		this.getWindow().requestFeature(1);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);    	//setting fullscreen without actionbar
        super.onCreate(savedInstanceState);
        
        Common.checkMemory(this,"TreasureBoxActivity", false);
        setContentView(R.layout.activity_treasure_box);
        initializeVarilables();
        // Taps are ignored while flag is 0 or 3 (coins in flight). After 2.5 s (flag 1) a tap collects the coins. Once
        // the coins land (flag 2) a tap closes at once instead of waiting for the timed close.
        fullLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (flag == 1){
					flag = 3;
					doCollectCoinAnimation();
					hideText(coinLabel);
				}else if(flag == 2){
					Intent i = getIntent();
					setResult(RESULT_OK, i);	
					finish();
					overridePendingTransition(R.anim.exit, R.anim.anotherenter);
				}
			}
		});
        // Taps only start working at 2.5 s, after the box has begun opening at 1.5 s, so the
        // collect step cannot start before the box opens.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				flag =1;
				
			}
		}, 2500);
        // At 1.5 s the box-open sound plays with the one-shot opening frames; stop() first makes
        // start() replay from the first frame.
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mplayer.start();
				frameAnimation.stop();
				frameAnimation.start();
			}
		}, 1500);
               
	}
	
	/**
	 * Reads the four extras the caller supplies, loads the sounds and views, and sets the opening
	 * state: greeting, score, spinning coins and which coins are hidden. It must run after
	 * setContentView, because every findViewById result depends on that layout.
	 */
	private void initializeVarilables(){

        Bundle extra = getIntent().getExtras();
        coinsForTheQuestion = extra.getInt("coins_for_the_question");
        isCorrect = extra.getBoolean("result");
        bonusCoinState = extra.getInt("bonus_coin_state");
        prevScore = extra.getLong("previous_score");
        // Each player is prepared here so the delayed start calls need no further setup; both are
        // released in onDestroy.
        player = MediaPlayer.create(this,R.raw.magic_wand);
        mplayer = MediaPlayer.create(this,R.raw.boxopen);
        treasureBox = (ImageView)findViewById(R.id.treasure_box);
        coin1 = (ImageView)findViewById(R.id.coin1);
        coin2 = (ImageView)findViewById(R.id.coin2);
        coin3 = (ImageView)findViewById(R.id.coin3);
        coin4 = (ImageView)findViewById(R.id.coin4);
        fullLayout = (RelativeLayout)findViewById(R.id.full_layout);
        greeting = (TextView) findViewById(R.id.greeting_message);
        coinLabel = (TextView)findViewById(R.id.coin_label);
        score = (TextView)findViewById(R.id.score_count);


        Common.setFontStyle("fonts/OpenSans-Bold.ttf",this.getAssets(),greeting);
        Common.setFontStyle("fonts/OpenSans-Semibold.ttf",this.getAssets(),coinLabel,score);

        Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        fade.reset();
        // fade_in2 is started from the end callback so it runs after the first fade instead of at
        // the same time.
        fade.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

                Animation fade2 = AnimationUtils.loadAnimation(TreasureBoxActivity.this, R.anim.fade_in2);
                fade2.reset();
                greeting.startAnimation(fade2);
            }
        });

        greeting.startAnimation(fade);

        // These opening frames are only set up here; the 1.5 s timer in onCreate starts them.
        treasureBox.setBackgroundResource(R.drawable.frame_treasure_open);
        coin1.setBackgroundResource(R.drawable.frame_coin_rotate);
        coin2.setBackgroundResource(R.drawable.frame_coin_rotate);
        coin3.setBackgroundResource(R.drawable.frame_coin_rotate);
        coin4.setBackgroundResource(R.drawable.frame_coin_rotate);

        frameAnimation = (AnimationDrawable)treasureBox.getBackground();
        frameAnimation.setOneShot(true);
        // This one field is reused for each coin, so after the four blocks it refers to coin4's
        // drawable; each coin keeps looping its own spin.
        coinAnimation = (AnimationDrawable)coin1.getBackground();
        coinAnimation.setOneShot(false);
        coinAnimation.stop();
        coinAnimation.start();

        coinAnimation = (AnimationDrawable)coin2.getBackground();
        coinAnimation.setOneShot(false);
        coinAnimation.stop();
        coinAnimation.start();

        coinAnimation = (AnimationDrawable)coin3.getBackground();
        coinAnimation.setOneShot(false);
        coinAnimation.stop();
        coinAnimation.start();

        coinAnimation = (AnimationDrawable)coin4.getBackground();
        coinAnimation.setOneShot(false);
        coinAnimation.stop();
        coinAnimation.start();

        //setting positions
        DisplayMetrics metrics = new DisplayMetrics();
        // Only midWidth, half the screen width in pixels, is used later, as the horizontal target
        // of the flying coins.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        windowHeight = metrics.heightPixels;
        windowWidth = metrics.widthPixels;
        midWidth = windowWidth/2;

        score.setText(""+prevScore);

        Random rand;
        if(isCorrect){
            rand = new Random();
            greeting.setText(congratsMsg[rand.nextInt(congratsMsg.length)]);
        }else{
            rand = new Random();
            // With a single message this always picks index 0.
            greeting.setText(answeredWrongMsg[rand.nextInt(answeredWrongMsg.length)]);
        }


        //hide the coins that were not earned for this answer
        if(!isCorrect){
            hideCoins(coin1,coin2,coin3,coin4);
        }
        else if(isCorrect && coinsForTheQuestion == 2){
            hideCoins(coin3,coin4);
        }
        else if(isCorrect && coinsForTheQuestion == 3){
            hideCoins(coin4);
        }
    }
	
	private void hideCoins(ImageView... coins){

        for(ImageView coin : coins){
            coin.setVisibility(View.GONE);
        }
    }
	
	/**
	 * Called from the first tap once flag is 1. Each coin's path is in translation units, so (0,0)
	 * is the coin's laid-out spot. The path curves to the offset that puts the coin's top-left at
	 * the screen's horizontal middle and the box's vertical centre.
	 */
	private void doCollectCoinAnimation(){

        // Layout positions are read at tap time, well after layout has finished; before layout
        // they would be 0.
        int relativeLeft1 = getRelativeLeft(coin1);
        int relativeTop1 = getRelativeTop(coin1);
        int relativeLeft2 = getRelativeLeft(coin2);
        int relativeTop2 = getRelativeTop(coin2);
        int relativeLeft3 = getRelativeLeft(coin3);
        int relativeTop3 = getRelativeTop(coin3);
        int relativeLeft4 = getRelativeLeft(coin4);
        int relativeTop4 = getRelativeTop(coin4);

        // The control points take 50%/20% and 75%/30% of the full offset, so each coin moves
        // across faster than it drops and the path bows; the end point is the full offset.
        Point point1_1 = getPoint(relativeLeft1,0.5f,relativeTop1,0.2f);
        Point point1_2 = getPoint(relativeLeft1,0.75f,relativeTop1,0.3f);
        Point point1_3 = getPoint(relativeLeft1,1,relativeTop1,1);

        Point point2_1 = getPoint(relativeLeft2,0.5f,relativeTop2,0.2f);
        Point point2_2 = getPoint(relativeLeft2,0.75f,relativeTop2,0.3f);
        Point point2_3 = getPoint(relativeLeft2,1,relativeTop2,1);

        Point point3_1 = getPoint(relativeLeft3,0.5f,relativeTop3,0.2f);
        Point point3_2 = getPoint(relativeLeft3,0.75f,relativeTop3,0.3f);
        Point point3_3 = getPoint(relativeLeft3,1,relativeTop3,1);

        Point point4_1 = getPoint(relativeLeft4,0.5f,relativeTop4,0.2f);
        Point point4_2 = getPoint(relativeLeft4,0.75f,relativeTop4,0.3f);
        Point point4_3 = getPoint(relativeLeft4,1,relativeTop4,1);

        AnimatorPath path1 = new AnimatorPath();
        path1.moveTo(0,0);
        path1.curveTo(point1_1.x, point1_1.y, point1_2.x, point1_2.y, point1_3.x, point1_3.y);
        AnimatorPath path2 = new AnimatorPath();
        path2.moveTo(0,0);
        path2.curveTo(point2_1.x, point2_1.y, point2_2.x, point2_2.y, point2_3.x, point2_3.y);
        AnimatorPath path3 = new AnimatorPath();
        path3.moveTo(0,0);
        path3.curveTo(point3_1.x, point3_1.y, point3_2.x, point3_2.y, point3_3.x, point3_3.y);
        AnimatorPath path4 = new AnimatorPath();
        path4.moveTo(0,0);
        path4.curveTo(point4_1.x, point4_1.y, point4_2.x, point4_2.y, point4_3.x, point4_3.y);

        treasureBox.setBackgroundResource(R.drawable.frame_treasure_close);
        frameAnimation = (AnimationDrawable)treasureBox.getBackground();
        frameAnimation.setOneShot(true);

        // ObjectAnimator finds setButtonLoc1 by name through reflection, so the property name and
        // the public setter must match, or the coin will not move.
        anim1 = ObjectAnimator.ofObject(this, "buttonLoc1", new PathEvaluator(),
                path1.getPoints().toArray());
        // Each consecutive pair of recorded points reaches PathEvaluator as the start and end of a
        // segment, over 1 s.
        anim1.setDuration(1000);
        anim1.addListener(new CoinAnimationListener());
        anim2 = ObjectAnimator.ofObject(this, "buttonLoc2",new PathEvaluator(),
                path2.getPoints().toArray());
        anim2.setDuration(1000);
        anim2.addListener(new CoinAnimationListener());
        anim3 = ObjectAnimator.ofObject(this, "buttonLoc3", new PathEvaluator(),
                path3.getPoints().toArray());
        anim3.setDuration(1000);
        anim3.addListener(new CoinAnimationListener());
        anim4 = ObjectAnimator.ofObject(this, "buttonLoc4",new PathEvaluator(),
                path4.getPoints().toArray());
        anim4.setDuration(1000);
        anim4.addListener(new CoinAnimationListener());
        // The animators are built in both cases but started only for a correct answer; a wrong
        // answer goes straight to the timed close and makes the next tap close at once.
        if(isCorrect){
            anim1.start();
            anim2.start();
            anim3.start();
            anim4.start();
            // The box-closing frames and the wand sound start 500 ms in, halfway through the 1 s
            // coin flight.
            handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					frameAnimation.stop();
		            frameAnimation.start();
		            player.start();
				}
			}, 500);
            
        }else{
            flag = 2;
            closeActivity();
        }
    }

    /**
     * Adds getLeft values up the parent chain until the parent is the root view, giving the x
     * offset within the root; every ancestor must be a View for the cast. E.g. left 30 inside a
     * parent at 100 that sits directly under the root gives 130.
     */
    private int getRelativeLeft(View myView) {

  	      if (myView.getParent() == myView.getRootView())
  	         return myView.getLeft();
  	      else
  	         return myView.getLeft() + getRelativeLeft((View) myView.getParent());
  	}

    private int getRelativeTop(View myView) {

  	      if (myView.getParent() == myView.getRootView())
  	         return myView.getTop();
  	      else
  	         return myView.getTop() + getRelativeTop((View) myView.getParent());
  	}
    
    /**
     * Returns the view's bounds in screen coordinates; getPoint uses their vertical centre as the
     * coins' target height.
     */
    private Rect getLocationOnScreen( View mView ) {
		Rect mRect = new Rect();
		int[] location = new int[2];

		mView.getLocationOnScreen(location);

		mRect.left = location[0];
		mRect.top = location[1];
		mRect.right = location[0] + mView.getWidth();
		mRect.bottom = location[1] + mView.getHeight();

		return mRect;
	}

    /**
     * Called on each frame of anim1 through reflection; it moves coin1 only by translation and
     * leaves its layout position unchanged, which is why the paths start at (0,0).
     */
    public void setButtonLoc1(PathPoint newLoc) {
        coin1.setTranslationX(newLoc.mX);
        coin1.setTranslationY(newLoc.mY);
    }

    public void setButtonLoc2(PathPoint newLoc){
        coin2.setTranslationX(newLoc.mX);
        coin2.setTranslationY(newLoc.mY);
    }

    public void setButtonLoc3(PathPoint newLoc){
        coin3.setTranslationX(newLoc.mX);
        coin3.setTranslationY(newLoc.mY);
    }

    public void setButtonLoc4(PathPoint newLoc){
        coin4.setTranslationX(newLoc.mX);
        coin4.setTranslationY(newLoc.mY);
    }

    /**
     * Counts the label from initialValue to finalValue over 1 s, writing each integer reached; 10
     * to 13 shows 10, 11, 12, 13 as frames allow.
     */
    public void animateTextView(int initialValue, int finalValue, final TextView textview){

        ValueAnimator valueAnimator = ValueAnimator.ofInt(initialValue, finalValue);
        valueAnimator.setDuration(1000);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                textview.setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    /**
     * Each of the four coin animators gets its own instance, so onAnimationEnd runs once per coin.
     * Each run hides every coin and, 500 ms later, starts its own count-up, sets flag to 2 and
     * schedules a close.
     */
    private class CoinAnimationListener implements Animator.AnimatorListener{

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
            
        	// Hides the landed coins so they are not left drawn over the closing box.
        	hideCoins(coin1,coin2,coin3,coin4);
            handler.postDelayed(new Runnable() {
				public void run() {
					 animateTextView((int) prevScore, (int) prevScore + coinsForTheQuestion,score);
		           flag = 2;
		           closeActivity();
				}
			}, 500);
           
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }

    /**
     * Scales the offset from the coin to the target by separate x and y factors. E.g. with
     * midWidth 540, coin left 100, box centre y 900 and coin top 300, factors 0.5 and 0.2 give
     * (220, 120), and factors 1 and 1 give (440, 600).
     */
    private Point getPoint(float leftCoordinate,float arcPoint1,float topCoordinate,float arcPoint2){

        Point point1 = new Point();
        Rect coordinates = getLocationOnScreen(treasureBox);
        point1.set((int)((midWidth-leftCoordinate)*arcPoint1),
                (int)(((coordinates.bottom + coordinates.top)/2f - topCoordinate)*arcPoint2));
        return point1;
    }

    /**
     * Returns RESULT_OK with the starting intent after 1.5 s; a tap while flag is 2 does the same
     * at once.
     */
    private void closeActivity(){
        handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				Intent intent = getIntent();
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.exit, R.anim.anotherenter);				
			}
		}, 1500);
    }
    
    @Override
    protected void onDestroy() {
        // Drops every pending runnable first, so no delayed start can reach a player after it is
        // released below.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        if (mplayer != null) {
            mplayer.release();
            mplayer = null;
        }
        super.onDestroy();
    }

    /**
     * Sets the view to GONE in the end callback, because a view animation alone does not change
     * visibility and the label would reappear when the fade ends.
     */
    private void hideText(final TextView txtview) {

		Animation fade2 = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fade2.reset();
		fade2.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				txtview.setVisibility(View.GONE);
			}
		});

		txtview.startAnimation(fade2);   	
    } 
}
