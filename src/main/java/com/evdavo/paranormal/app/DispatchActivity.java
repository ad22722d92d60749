package com.evdavo.paranormal.app;

import com.evdavo.android.core.app.activity.AbstractDispatchActivity;

import java.util.regex.Pattern;

/**
 * Opens the short URLs the server hands out: http://127.0.0.1:8642/TYPE/ID[/ACTION], where TYPE
 * is n (news) or p (program).
 */
public class DispatchActivity extends AbstractDispatchActivity {

    private static final Pattern SHORT_CODE_PATTERN = Pattern.compile("^https?://127\\.0\\.0\\.1:8642/([np])/([^/?#]+)(?:/([^/?#]+))?");

    public DispatchActivity() {
        super(SHORT_CODE_PATTERN);
    }
}
