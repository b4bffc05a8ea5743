package com.solvarel.lite;

import java.io.DataInputStream;
import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpUtils;

/**
 * The constructor reads the whole request body into memory once. Every lookup then searches that
 * copy, so fields can be read any number of times and in any order.
 */
public class MultipartRequest {

  public static final String fEOLN = "\r\n";

  public static final String fEmptyLine = fEOLN + fEOLN;

  public static final String fDoubleDash = "--";

  private HttpServletRequest mRequest;

  private String mBoundary;

  private byte[] mDataBytes;

  private String mDataString;

  private int mMaxSize;

  /**
   * ISO-8859-1 maps each byte to exactly one char, so an index found in mDataString is the same
   * index in mDataBytes. The part lookups copy bytes by string indexes and depend on this
   * one-to-one mapping. A null array gives "".
   */
  public static final String newString(byte[] bytes) {
     return bytes == null ? "" : new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1);
   }

  public javax.servlet.ServletInputStream getDataInputStream() throws
      java.io.IOException {
    return mRequest.getInputStream();
  }

  public int getContentLength() {
    return mRequest.getContentLength();
  }

  public java.lang.String getContentType() {
     return mRequest.getContentType();
   }

   public byte [] getByteContent() {
    return mDataBytes ;
  }


   public String getBoundary() {
    return mBoundary;
  }

   public String getQueryString() {
    return mRequest.getQueryString();
   }
   public String getRemoteAddr() {
     return mRequest.getRemoteAddr();
   }

    /**
     * Reads the servlet's own parameter, such as one in the query string, not a field of the
     * multipart body.
     */
    public String getHeaderParameter(String name) {
    return mRequest.getParameter(name);
   }

   public String getMultipartHeader(String name) {
     DataBlock bl = getBinaryHeaderBlock(name);
     if (bl == null)
       return null;
     else
       return newString(bl.getBlock());
   }

  /** Return the String value of the [name] parameter in the
   * MultipartRequest DataString
   * @param name String
   * @return String
   */
  public String getMultipartValue(String name) {
    // A field that is present but empty yields "" because newString maps the null block to "". A
    // field that is absent yields null.
    DataBlock bl = getBinaryValueBlock(name);
    if (bl == null)
      return null;
    else
      return newString(bl.getBlock());
  }

  /** Return the byte[] array representing the value of the file
   * corresponding to the [name] parameter in the MultipartRequest DataString.
   * @param name String
   * @return byte []
   */
  public byte[] getFileValue(String name) {
    DataBlock bl = getBinaryFileValue(name);
    if (bl == null)
      return null;
    else
      return (bl.getBlock());
  }

  /** Return the String representing the ContentType of the file curresponding
   * to the [name] parameter of the MultipartRequest DataString.
   * @param name String
   * @return String
   */
  public String getFileContentType(String name) {
      DataBlock b = this.getBinaryFileBlock(name);
      if(b==null) return null;
      return this.getFileContentType(b);
  }

   /** Return the String representing the Filename of the file curresponding
    * to the [name] parameter of the MultipartRequest DataString.
    * @param name String
    * @return String
    */
   public String getFileName(String name) {
       DataBlock b = this.getBinaryFileBlock(name);
       if(b==null) return null;
       return this.getFileName(b);
   }

   /** Return the String representing the ShortFileName of the file curresponding
   * to the [name] parameter of the MultipartRequest DataString.
   * @param name String
   * @return String
   */
  public String getShortFileName(String name) {
      DataBlock b = this.getBinaryFileBlock(name);
      if(b==null) return null;
      return this.getShortFileName(b);
  }

//----------------------------
   public String getParameter(String name) {
     return getMultipartValue(name);
   }

   public String getRequestURL() {
    return new String(HttpUtils.getRequestURL(mRequest));
   }

   public String getScheme() {
    return mRequest.getScheme();
   }

   public boolean isSecure() {
    return mRequest.isSecure();
   }

   public String getServerName() {
    return mRequest.getServerName();
   }

   public int getServerPort() {
    return mRequest.getServerPort();
   }

// -------- Non-Public Methods
  /** Get the DataBlock representing the parameter name having the
   * MultipartRequest DataString parameter
   * @param parameterName String. In a query
   * Content-Disposition: form-data; name="File4"
   * the Parameter Name is: File4
   * @return DataBlock
   */
  private DataBlock getBinaryParameterBlock(String
                                        parameterName) {


    // The part must begin with this exact header line right after its boundary line. The match is
    // case-sensitive, and the closing quote keeps "File4" from matching "File40". Only the first
    // part with the name is found. For "--XyZ\r\nContent-Disposition: form-data;
    // name=\"a\"\r\n\r\nhi\r\n--XyZ--" the block is the header line, the empty line and "hi".
    String middleHeader = "Content-Disposition: form-data; name=\""
        + parameterName + "\"";
    /** First Initial Block: name of the field*/
    String firstBoundary = mBoundary + fEOLN + middleHeader;

    /** Second Block: info above the header */
    String secondBoundary = fEOLN + fDoubleDash + mBoundary;

    // Offset byte of firstBoundary
    int firstOffsetByte = mDataString.indexOf(firstBoundary);

    if (firstOffsetByte == -1) {
      return null;
    }

    // Offset Byte of secondBoundary
    int secondOffsetByte = mDataString.indexOf(secondBoundary,
                                               firstOffsetByte + fEOLN.length());

    // The closing delimiter is searched for past the opening boundary line, so it cannot match
    // that line itself.
    if (secondOffsetByte == -1) {
      return null;
    }

    // Offset byte of Empty Line
    int thirdOffsetByte = mDataString.indexOf(fEmptyLine, firstOffsetByte);

    // Rejects a part whose empty line lies beyond its closing delimiter. Every block returned
    // therefore contains "\r\n\r\n" before its value.
    if ( (thirdOffsetByte == -1) || (thirdOffsetByte + fEmptyLine.length() > secondOffsetByte)) {
      return null;
    }

    // The first "\r\n" after the match ends the boundary line. The block starts just after it, so
    // it includes the part's headers.
    int fourthOffsetByte =
        mDataString.indexOf(fEOLN, firstOffsetByte) + fEOLN.length();

    int blockSize = secondOffsetByte - fourthOffsetByte;
    if (blockSize < 0) {
      return null;
    }

    byte[] block = new byte[blockSize];
    for (int ii = 0; ii < blockSize; ii++) {
      block[ii] = mDataBytes[fourthOffsetByte + ii];
    }

    DataBlock bl = new DataBlock(fourthOffsetByte, secondOffsetByte, block,parameterName);
    return bl;
  }

  /**
   * Get the DataBlock representing the header-unique parameter name of the
   * MultipartRequest DataString
   * @param parameterName String
   * @return DataBlock
   */
  private DataBlock getBinaryHeaderBlock(String
                                        parameterName) {

    // The header bytes include the terminating empty line. from and to are absolute offsets into
    // the body.
    DataBlock bl = getBinaryParameterBlock(parameterName);
    if (bl == null)
      return null;
    String value = newString(bl.getBlock());
    int headerLen = value.indexOf(fEmptyLine)+fEmptyLine.length(); //fEMptyLine

    if (headerLen == -1)
      return null;

    byte[] header = new byte[headerLen];
    for (int ii = 0; ii < header.length; ii++) {
      header[ii] = bl.getBlock()[ii];
    }

    int from = bl.getFrom();
    int to = from + headerLen;
    DataBlock header_bl = new DataBlock(from, to, header,parameterName);
    return header_bl;
  }

  /** Get the DataBlock representing the body-value of the "parameterName"
   * parameter in the MultipartRequest DataString
   * @param parameterName String. In a query
   * Content-Disposition: form-data; name="File4"
   * the Parameter Name is: File4
   * @return DataBlock
   */
  private DataBlock getBinaryValueBlock(String parameterName) {
    DataBlock bl = getBinaryParameterBlock(parameterName);
    if (bl == null)
      return null;
    String value = newString(bl.getBlock());
    int valueStart = value.indexOf(fEmptyLine)+fEmptyLine.length(); //fEMptyLine

    if (valueStart == -1)
      return null;

    int valueEnd = value.length() ;

    int valueLen = valueEnd - valueStart;
    byte[] vlb = null;

    // An empty value leaves the bytes null while from equals to.
    if (valueLen > 0) {
      vlb = new byte[valueLen];
      for (int ii = 0; ii < vlb.length; ii++) {
        vlb[ii] = bl.getBlock()[ii + valueStart];
      }

    }
    int from = bl.getFrom();
    int startOffset = valueStart;
    int endOffset = valueEnd;
    DataBlock val_bl = new DataBlock(from + startOffset,
                                     from + endOffset,
                                     vlb, parameterName);
    return val_bl;
  }

  /**
   *
   * Get the Data block associated with the file parameterName Parameter. This
   * method returns a DataBlock with the "fileName" field set
   */
  private DataBlock getBinaryFileBlock(String parameterName) {
    // DataBlock of parameterName
    DataBlock bl_param = getBinaryParameterBlock(parameterName);

    if (bl_param == null)
      return null;

    // Taking a substring with the block's byte offsets works only because mDataString and
    // mDataBytes share indexes.
    String inBetweenParameterHeaderValue = mDataString.substring(
        bl_param.getFrom(), bl_param.getTo());

    // Find File Name
    String searchString = "filename=\"";
    String endProtocol = "\"\r\n";
    int fileNameStart = inBetweenParameterHeaderValue.indexOf(searchString);

    if (fileNameStart == -1)
      return null;

    // The filename must be closed by a quote followed directly by CRLF, so it has to be the last
    // item on its header line. Otherwise the part is not treated as a file and callers get null.
    int fileNameEnd = inBetweenParameterHeaderValue.indexOf(endProtocol, fileNameStart);

    if (fileNameEnd == -1)
      return null;

    bl_param.setIsFileBlock(true);
    bl_param.setFileName( inBetweenParameterHeaderValue.substring(fileNameStart + searchString.length(), fileNameEnd));

    // Find Content Type
    String ctType = "\r\nContent-Type: ";
    // Content type defaults to "text/plain" when the header is missing or its line has no CRLF.
    int ctTypeStart = inBetweenParameterHeaderValue.indexOf(ctType);
    if (ctTypeStart != -1) {

      int ctTypeEnd = inBetweenParameterHeaderValue.indexOf(fEOLN,
          ctTypeStart + ctType.length());

      if (ctTypeEnd != -1) {
        bl_param.setContentType( inBetweenParameterHeaderValue.substring(ctTypeStart + ctType.length(),
                                  ctTypeEnd));
      } else {
        bl_param.setContentType( "text/plain");
      }
    } else {
      bl_param.setContentType( "text/plain");
    }

    return bl_param;
  }

  /**
    * Get the Header DataBlock associated with parameterName Parameter
   **/
  private DataBlock getBinaryFileHeader(String parameterName) {
    DataBlock b = getBinaryFileBlock(parameterName);
    // Header Block
    return getBinaryFileHeader(b);
  }
  private DataBlock getBinaryFileHeader(DataBlock b) {
    if(b==null) return null;
    DataBlock block = b;

    // Header Block
    int headerLen = newString(block.getBlock()).indexOf(fEmptyLine) + fEmptyLine.length();
    if (headerLen == -1) {
      return null;
    }
    byte[] headerBlock = new byte[headerLen];
    for (int ii = 0; ii < headerBlock.length; ii++)
      headerBlock[ii] = block.getBlock()[ii];
    // Adjusting DataBlock
    DataBlock header = new DataBlock(block.getFrom(), block.getFrom() + headerLen, headerBlock,b.getName());
    header.setIsFileBlock(b.isFileBlock());
    header.setFileName(b.getFileName());
    return header;
  }

  /** Return the file's ByteArray corresponding to the "parameterName" file of
   * the MultipartRequest DataString
   * @param parameterName String
   * @return DataBlock
   */
  private DataBlock getBinaryFileValue(String parameterName) {
    DataBlock bl=getBinaryFileBlock(parameterName);
    return getBinaryFileValue(bl);
  }
  private DataBlock getBinaryFileValue(DataBlock b) {
      if(b==null) return null;
    DataBlock block = b;

    byte[] fileValue = null;
    String value = newString(block.getBlock());
    int valueStart = value.indexOf(fEmptyLine) + fEmptyLine.length(); //fEMptyLine

    if (valueStart == -1) {
      return null;
    }
    int valueLen = value.length() - valueStart  ;

    // Empty file content leaves fileValue null, so getFileValue returns null both for an absent
    // field and for an empty file.
    if (valueLen > 0) {
      fileValue = new byte[valueLen];
      for (int ii = 0; ii < fileValue.length; ii++) {
        fileValue[ii] = block.getBlock()[valueStart + ii];
      }
    }

    DataBlock fileBlock = new DataBlock(block.getFrom() + valueStart, block.getFrom() + value.length(), fileValue, b.getName());
    fileBlock.setIsFileBlock(b.isFileBlock());
    fileBlock.setFileName(b.getFileName());
    return fileBlock;
  }

  /** Return the String representing the file associated with the field named
   * ParameterName */
  private String getFileContentType(DataBlock b) {
      return b.getContentType();
  }
    /** Return the String representing the name of the file associated with the field named
    * ParameterName */
  private String getFileName(DataBlock b) {
      return b.getFileName();
  }
    /** Return the String representing the short name of the file associated with the field named
    * ParameterName */
    private String getShortFileName(DataBlock b) {
        // "C:\dir\a.txt" gives "a.txt". A backslash is only consulted when there is no "/":
        // "a/b\c" gives "b\c". A trailing separator gives "".
        String fileName = b.getFileName();
        if(fileName==null) return "";
        int valI = fileName.lastIndexOf("/");
        if(valI==-1) {
            valI = fileName.lastIndexOf("\\");
            if(valI==-1) return fileName;
        }
        if(valI==fileName.length()-1) return "";
        return fileName.substring(valI+1,fileName.length());
    }

  // Public Constructors
  public MultipartRequest(HttpServletRequest request) throws
      javax.servlet.ServletException {
    // A negative maxSize means no limit other than Integer.MAX_VALUE.
    this(request, -1);
  }

  public MultipartRequest(HttpServletRequest
                          request, int maxSize) throws
      javax.servlet.ServletException {
    mRequest = request;

    // Checked before anything is read, so a non-multipart body is left unread on the stream.
    String contentType = getContentType();
    // Check Content-Type in order to know the client is uploading
    if (contentType == null || contentType.indexOf("multipart") == -1) {
        throw new ServletException("ServletException: content-type should contain \"multipart\"\nInstead content-type is: "+this.getContentType());
    }

    // Set mMaxSize
    if (maxSize < 0)
      mMaxSize = Integer.MAX_VALUE;
    else
      mMaxSize = maxSize;

    // Get the ByteArray
    DataInputStream dis = null;
    try {
      dis = new DataInputStream(getDataInputStream());
    } catch (IOException ioe) {
      throw new ServletException(ioe.toString());
    }
    // The body length must be declared, and it is checked against the limit before the buffer is
    // allocated.
    int size = getContentLength();
    if (size < 0) {
      throw new ServletException("ServletException: content-length is undefined");
    }
    if (size > mMaxSize) {
      throw new ServletException("ServletException: content-length " + size
                                 + " exceeds maximum size " + mMaxSize);
    }
    mDataBytes = new byte[size];
    int totalRBytes = 0;
    // read may return fewer bytes than asked, so the loop continues until the declared length is
    // reached. An early end of stream throws instead of leaving trailing zero bytes.
    while (totalRBytes < size) {
      try {
        int readBytes = dis.read(mDataBytes, totalRBytes, size - totalRBytes);
        if (readBytes == -1) {
          throw new ServletException("Unexpected end of request body");
        }
        totalRBytes += readBytes;
      } catch (IOException ioe) {
        throw new ServletException(ioe.toString());
      }
    }

    // Convert mByteArray into String
    mDataString = newString(mDataBytes);

    // Calculate Boundary
    contentType = mRequest.getContentType();
    // The boundary is everything after the last "=" of the content type. "multipart/form-data;
    // boundary=XyZ" gives "XyZ".
    mBoundary = contentType.substring(contentType.lastIndexOf("=") + 1,
                                      contentType.length());
  }
}
