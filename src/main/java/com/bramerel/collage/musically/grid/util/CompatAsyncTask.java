package com.bramerel.collage.musically.grid.util;

import android.os.AsyncTask;

/**
 * Base of the app's background loads; it hands on to AsyncTask.
 */
public abstract class CompatAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
}
