package com.dalvitix.dev4.Igboaudiobible;

import android.os.AsyncTask;

import java.io.File;

/** Deletes files off the main thread, then tells its callback on the main thread whether they are gone. */
public class DeleteFileTask extends AsyncTask<String, Void, Boolean> {
   private final DeleteFileCallback callback;

   public DeleteFileTask(DeleteFileCallback callback) {
      this.callback = callback;
   }

   @Override
   protected Boolean doInBackground(String... paths) {
      boolean deleted = true;
      for (String path : paths) {
         File file = new File(path);
         if (!file.delete() && file.exists()) deleted = false;
      }
      return Boolean.valueOf(deleted);
   }

   @Override
   protected void onPostExecute(Boolean deleted) {
      callback.onDeleted(deleted.booleanValue());
   }
}
