package com.dalvitix.dev4.Igboaudiobible;

/** The audio cache: for each audio URI, the local file that holds it and the entry's state. */
public interface CacheStore {
   /** The entry of audioURI, or CacheItem.empty() when there is none. */
   CacheItem getItem(String audioURI);
   void setState(String audioURI, CacheState state);
   boolean contains(String audioURI);
   /** The recorded file path, "" when there is none. */
   String getFilePath(String audioURI);
   String getFileName(String audioURI);
   /** A new file path in getDirectory() for audioURI. */
   String generateFilePath(String audioURI);
   String getDirectory();
   void setProgress(String audioURI, int percent, CacheState state);
   void setProgress(String audioURI, int percent);
   void setComplete(String audioURI, boolean complete);
   void setFilePath(String audioURI, String filePath);
   /** The entry's state, NONE when there is none. */
   CacheState getStatus(String audioURI);
   void setListener(CacheListener listener);
   /** A file path is recorded for audioURI. */
   boolean hasFile(String audioURI);
}
