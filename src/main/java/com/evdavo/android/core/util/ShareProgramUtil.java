package com.evdavo.android.core.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.evdavo.android.core.R;
import com.evdavo.android.core.model.Program;
import com.evdavo.android.core.model.api.ProgramEntity;

/**
 * Shares a program's name and short URL as plain text through a chooser.
 */
public class ShareProgramUtil {

    /**
     * Attemps to launch the share program action
     *
     * @param program  the program that will be shared
     * @param activity the activity which the share program action will be launched from
     * @return true if the share program action was launched, otherwise false
     */
    public static boolean launchShareProgramAction(final Program program, final Activity activity) {
        //check that we actually have a program
        if (program != null) {
            // A null program returns false without touching the activity.
            return launchShareProgramAction(program.getProgramEntity(), activity);
        }
        return false;
    }

    /**
     * Attemps to launch the share program action
     *
     * @param programEntity the program that will be shared
     * @param activity      the activity which the share program action will be launched from
     * @return true if the share program action was launched, otherwise false
     */
    public static boolean launchShareProgramAction(final ProgramEntity programEntity, final Activity activity) {
        //check that we actually have a program
        if (programEntity != null) {
            // The application context builds the text, and the activity starts the chooser.
            final Intent sendIntent = createLaunchShareProgramIntent(programEntity, activity.getApplicationContext());
            // The share event is logged only after the chooser has been started. The entity is
            // wrapped in a new Program for the logger.
            if (sendIntent != null) {
                //launch the intent
                activity.startActivity(sendIntent);

                //log the sharing of the program
                FirebaseUtil.eventShareProgram(activity.getApplicationContext(), new Program(programEntity));

                //successfully created and launched the intent
                return true;
            }
        }
        // Reached only for a null entity, because a chooser intent is always built otherwise.
        return false;
    }


    /**
     * Builds the intent to launch the share program action
     *
     * @param programEntity the program that will be shared
     * @return the intent that can be used to launch the share program action
     */
    public static Intent createLaunchShareProgramIntent(final ProgramEntity programEntity, final Context context) {
        //check that we actually have a program
        if (programEntity != null) {
            //create the intent
            final Intent sendIntent = new Intent();

            //set the action
            sendIntent.setAction(Intent.ACTION_SEND);

            //set the message to the send text
            sendIntent.putExtra(Intent.EXTRA_TEXT, StringResourceUtil.getString(context, R.string.msg_share_program, programEntity.getName(), programEntity.getShortUrl()));

            //set the type to text/plain
            sendIntent.setType("text/plain");

            //return the chosen share app
            return Intent.createChooser(sendIntent, StringResourceUtil.getString(context, R.string.msg_ttl_share_via));
        }
        // Null is returned only for a null entity.
        return null;
    }
}
