/*
 * Holds one part of a multipart request body: its bytes, its from and to offsets in the whole
 * body, and its name. Setters can mark the part as a file and record its file name and content
 * type.
 */
package com.solvarel.lite;

/**
 * A part of a multipart request: its bytes and their offsets in the whole body.
 */
public class DataBlock {

  private int mFrom;
  private int mTo;
  private byte[] mBlock;
  private String mName;
  /**
   * isFileBlock reports false until setIsFileBlock(true) is called.
   */
  private boolean mIsFileBlock = false;
  private String mFileName;
  private String mContentType;

  public DataBlock(int from, int to, byte[] block, String name) {
    mFrom = from;
    mTo = to;
    mBlock = block;
    mName = name;
  }

  public byte[] getBlock() { return mBlock; }
  public int getFrom() { return mFrom; }
  public int getTo() { return mTo; }
  public String getName() { return mName; }
  public void setIsFileBlock(boolean isFileBlock) { mIsFileBlock = isFileBlock; }
  public boolean isFileBlock() { return mIsFileBlock; }
  public void setFileName(String fileName) { mFileName = fileName; }
  public String getFileName() { return mFileName; }
  public void setContentType(String contentType) { mContentType = contentType; }
  public String getContentType() { return mContentType; }
}
