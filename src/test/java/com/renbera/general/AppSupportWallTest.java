/*
 * Posts to the wall through AppSupport.postToWall and reads it back with getWallPosts on a
 * GeneralListAsyncTask, against the backend's app 1001. Posting changes that app's wall in the
 * backend, so the test keeps the original item array and puts it back in the finally block. A
 * second post checks that markup characters in names and text reach the wall unchanged.
 */
package com.renbera.general;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Bundle;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.renbera.configuration.ConfigurationManager;
import com.renbera.general.api.PostWall;
import com.renbera.general.api.WallPost;
import com.renbera.general.api.WallPosts;

import host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import stub.backend.AppBackend;

@RunWith(host.AppTestRunner.class)
public class AppSupportWallTest {

    @Test
    public void aPostReachesTheWall() throws Exception {
        Host.startBackend();
        Context context = RuntimeEnvironment.getApplication();
        ConfigurationManager.getInstance(context).configureLoginInfo(context.getContentResolver(), "test-device");
        // The wall object is the backend's live data for app 1001, so changes made by posting show
        // up here.
        JsonObject wall = AppBackend.app("1001").getAsJsonObject("wallPosts");
        // Keeps the item array as it was; restoring it afterwards leaves later tests the wall they
        // expect.
        JsonArray before = wall.getAsJsonArray("item");
        try {
            Bundle user = new Bundle();
            user.putString("id", "100002");
            user.putString("fname", "Bo");
            user.putString("lname", "Park");
            PostWall answer = AppSupport.postToWall(user, "Bring a friend", null, context);
            // The answer to the post reports 2 records in total on the wall.
            assertEquals(2, answer.getCount().getTotalRecords());

            AppSupport.GeneralListAsyncTask task = new AppSupport.GeneralListAsyncTask();
            // Asks for one post from position 0; the newest post comes first, so it is the one
            // just written.
            AppSupport.getWallPosts(task, 0, 1, context);
            // get() blocks until the task has finished loading.
            WallPosts posts = (WallPosts) task.get();
            WallPost post = posts.getWallPosts().getItem().get(0);
            assertEquals(1, posts.getWallPosts().getItem().size());
            assertEquals("Bring a friend", post.getPostBody());
            assertEquals("Bo Park 100002", post.getFname() + " " + post.getLname() + " " + post.getFbId());

            // markup in a name or a post reaches the wall as written
            user.putString("fname", "Ann & Bo");
            // Names and text with an ampersand and angle brackets must come back exactly as
            // written.
            user.putString("lname", "<Park>");
            AppSupport.postToWall(user, "Soup & bread, 5<6", null, context);
            task = new AppSupport.GeneralListAsyncTask();
            AppSupport.getWallPosts(task, 0, 1, context);
            post = ((WallPosts) task.get()).getWallPosts().getItem().get(0);
            assertEquals("Soup & bread, 5<6 Ann & Bo <Park>", post.getPostBody() + " " + post.getFname() + " " + post.getLname());
        } finally {
            wall.add("item", before);
        }
    }
}
