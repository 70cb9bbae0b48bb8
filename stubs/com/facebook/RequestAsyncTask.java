/*
 * Stand-in for the Facebook SDK 3.x RequestAsyncTask: runs its requests in the background on
 * AsyncTask's serial executor (so requests reach the Graph in the order they were started) and
 * gives each answer to its request's callback on the main thread.
 */
package com.facebook;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class RequestAsyncTask extends AsyncTask<Void, Void, List<Response>> {
    private final Request[] requests;

    RequestAsyncTask(Request... requests) {
        this.requests = requests;
    }

    @Override
    protected List<Response> doInBackground(Void... nothing) {
        List<Response> responses = new ArrayList<Response>();
        for (Request request : requests)
            responses.add(request.execute());
        return responses;
    }

    @Override
    protected void onPostExecute(List<Response> responses) {
        for (int i = 0; i < requests.length; i++)
            if (requests[i].callback != null)
                requests[i].callback.onCompleted(responses.get(i));
    }
}
