/*
 * Builds and shows a three-button rating dialog for the current activity and reports the chosen
 * answer to its InputDispatcher. askForReview only posts presentDialog through Gateway, so the
 * dialog is built when that runnable runs.
 */
package com.welletec.android.library;

import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class RequestReview
{
	/**
	 * Response codes passed to setReviewResponse: 1 rate now, 0 remind later, 2 stop asking.
	 */
	final static int RESPONSE_RATE_IT_NOW = 1;
	final static int RESPONSE_REMIND_ME_LATER = 0;
	final static int RESPONSE_STOP_BOTHERING_ME = 2;
	
	

    @NativeUse
    static void askForReview()
    {
        Gateway.post( new Runnable()
        {
			@Override
			public void run() {
				presentDialog();
			}
        });
    }

    /**
     * The layout is built in code: a message TextView fixed at 410 pixels wide, then the three
     * buttons stacked vertically in the order rate, remind, decline.
     */
    static void presentDialog()
    {
    	final GameActivity activity = Gateway.getActivity();
    	final InputDispatcher inputDispatcher = activity.inputDispatcher;
    	// The app name from FatApp fills the title, the message and the first button label.
    	final String appName = FatApp.appName;

        final Dialog dialog = new Dialog(activity);
        dialog.setTitle("Rate " + appName);

        LinearLayout linLayout = new LinearLayout(activity);
        linLayout.setOrientation(LinearLayout.VERTICAL);
        final TextView tv = new TextView(activity);
        tv.setText("If you enjoy using "+appName+", please take a moment to rate it. Thanks for your support!");
        tv.setWidth(410);
        tv.setPadding(4, 0, 4, 10);
        linLayout.addView(tv);
        
        final Button b0 = new Button(activity);
        b0.setText( "Rate "+appName );
        b0.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				// Each button reports its code before dismissing; closing the dialog any other way
				// reports nothing from this code.
				inputDispatcher.setReviewResponse( RESPONSE_RATE_IT_NOW );
				dialog.dismiss();
			}        	
        } );        
        linLayout.addView(b0);
        

        final Button b1 = new Button(activity);
        b1.setText("Remind me later");
        b1.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				inputDispatcher.setReviewResponse( RESPONSE_REMIND_ME_LATER );
				dialog.dismiss();
			}        	
        } );         
        linLayout.addView(b1);
        
        final Button b2 = new Button(activity);
        b2.setText("No, thanks");
        b2.setOnClickListener( new View.OnClickListener()
        {
			@Override
			public void onClick(View v) {
				inputDispatcher.setReviewResponse( RESPONSE_STOP_BOTHERING_ME );
				dialog.dismiss();
			}        	
        } );         
        linLayout.addView(b2);
        
        dialog.setContentView(linLayout);

        // Display the dialog
        dialog.show();
    }
	
}
