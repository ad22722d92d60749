package com.evdavo.paranormal.app;

import com.evdavo.android.core.app.activity.AbstractDispatchActivity;

import java.util.regex.Pattern;

/**
 * Opens the short URLs the server hands out: http://HOST/TYPE/ID[/ACTION], where TYPE is n
 * (news) or p (program). The manifest's filter decides which hosts reach it.
 */
public class DispatchActivity extends AbstractDispatchActivity {

    private static final Pattern SHORT_CODE_PATTERN = Pattern.compile("^https?://[^/]+/([np])/([^/?#]+)(?:/([^/?#]+))?");

    public DispatchActivity() {
        super(SHORT_CODE_PATTERN);
    }
}
