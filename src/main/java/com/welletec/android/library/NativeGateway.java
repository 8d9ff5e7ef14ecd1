/*
 * Static entry points that act on the current GameActivity obtained from Gateway: exiting, showing
 * alerts, opening links, toggling input, scheduling or cancelling local notifications and
 * reporting the locale language. Dialogs and activity launches are wrapped in a Runnable handed to
 * Gateway.post, and each runnable looks up the activity again when it runs instead of capturing it
 * when posted. The other methods use the activity directly on the calling thread, and input
 * toggling is paired with a ThrottledAction that resets the input dispatcher.
 */
package com.welletec.android.library;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.Locale;

@NativeUse
class NativeGateway
{
    /**
     * With immediate set, exiting goes through ExitHelper; otherwise only the current activity is
     * finished.
     */
    public static void requestToExit( boolean immediate ){
        if( immediate ) {
            ExitHelper.exitApplication();
        }else {
            final GameActivity a = Gateway.getActivity();
            a.finish();
        }
    }

    /**
     * The alert's only button has an empty handler, so pressing it just closes the dialog.
     */
    @SuppressWarnings("unused")
    public static void ShowComingSoonToast()
    {
        Gateway.post(new Runnable() {

            @Override
            public void run() {
                final GameActivity a = Gateway.getActivity();
                AlertDialog alertDialog;

                alertDialog = new AlertDialog.Builder(a).create();
                alertDialog.setTitle( "Ahem..." );
                alertDialog.setMessage( "This feature is not yet available, coming soon!" );
                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alertDialog.show();
            }
        });
    }

    /**
     * The flag is stored before the notification is issued, so any reset done by
     * gInputEnableNotification sees the new value.
     */
    @SuppressWarnings("unused")
    public static void setInputEnable(boolean enabled)
    {
        GameActivity a = Gateway.getActivity();
        a.inputDispatcher.enabled = enabled;
        gInputEnableNotification.issue();
    }

    /**
     * Returns the Class object itself, typed as Object; the three getters below follow the same
     * pattern.
     */
    @SuppressWarnings("unused")
    static public Object getMusicInterfaceClass()
    {
        return MusicInterface.class;
    }

    @SuppressWarnings("unused")
    static public Object getMusicPlayerClass() { return MusicPlayer.class; }

    @SuppressWarnings("unused")
    static public Object getSoundInterfaceClass() { return SoundInterface.class; }

    @SuppressWarnings("unused")
    static public Object getReviewDialogClass( ){
        return RequestReview.class;
    }

    /**
     * Action skips the reset when no activity is attached, unlike the other methods here, which
     * dereference the activity directly.
     */
    static private ThrottledAction gInputEnableNotification = new ThrottledAction() {
        @Override
        public void Action() {
            GameActivity a = Gateway.getActivity();
            if( a != null ) a.inputDispatcher.reset();
        }
    };

    @SuppressWarnings("unused")
    static public void setDeviceOrientationFilter( int mask )
    {
        GameActivity a = Gateway.getActivity();
        a.onRotationHint(mask);
    }

    static public void ShowNotification( final String title, final String notif, final String url )
    {
        Gateway.post(new Runnable() {

            @Override
            public void run() {
                final GameActivity a = Gateway.getActivity();
                AlertDialog alertDialog;

                alertDialog = new AlertDialog.Builder(a).create();
                alertDialog.setTitle(title);
                alertDialog.setMessage(notif);
                // A null or empty url gives a single Ok button. Otherwise the alert gets Go to app
                // plus Ok, and Go to app posts a second runnable that opens the url through a
                // chooser titled webPage.
                if (url != null && url.length() > 0 )
                {
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Go to app", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Gateway.post(new Runnable() {
                                @Override
                                public void run() {
                                    final GameActivity a = Gateway.getActivity();
                                    Intent browseI = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    Intent chooser = Intent.createChooser(browseI, "webPage");
                                    a.startActivity(chooser);
                                }
                            });
                        }
                    });
                    alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
                else
                {
                    alertDialog.setButton( AlertDialog.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener()
                    {
                        public void onClick( DialogInterface dialog, int which )
                        {

                        }
                    } );
                }
                alertDialog.show();
            }
        });

    }

    @SuppressWarnings("unused")
    public static void openURL(final String url)
    {
    	
        Gateway.post(new Runnable() {

            @Override
            public void run() {
                Intent browseI = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                Intent chooser = Intent.createChooser(browseI, "webPage");
                final GameActivity a = Gateway.getActivity();
                a.startActivity(chooser);
            }
        });
    }

    /**
     * Unlike openURL, the view intent is started directly without being wrapped in a chooser.
     */
    @SuppressWarnings("unused")
    public static void openMarket(final String url )
    {
    	
        Gateway.post(new Runnable() {

            @Override
            public void run() {
                Intent browseI = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                final GameActivity a = Gateway.getActivity();
                a.startActivity(browseI);
            }
        });
    	
    }

    public static void CancelAllLocalNotifications() {
        final GameActivity a = Gateway.getActivity();
        LocalNotifications.cancelAll(a.getApplicationContext());
    }

    /**
     * The notification is queued under the fixed name Untitled using the application context
     * rather than the activity; id and seconds are passed through unchanged.
     */
    public static void QueueLocalNotification(int id, String tmsg, int seconds) {
        final String appName = "Untitled";

        final GameActivity a = Gateway.getActivity();
        LocalNotifications.queue(a.getApplicationContext(),
                appName,
                id,
                tmsg,
                seconds
        );
    }

    /**
     * Returns the default locale's language code, such as "en" for an English locale.
     */
    @SuppressWarnings("unused")
    public static String getCurrentLanguage()
    {
        return Locale.getDefault().getLanguage();
    }
}
