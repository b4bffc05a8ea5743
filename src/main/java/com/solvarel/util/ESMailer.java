/*
 * Sends a mail over a raw SMTP conversation on a socket. open connects to the mail host and port,
 * and beginMessage reads the greeting and sends HELO, MAIL FROM, one RCPT TO per recipient and
 * DATA, then writes the headers and returns a writer for the body. endMessage ends the data and
 * sends QUIT. Every server reply is read through expect from the shared reader field in, which
 * beginMessage sets, so expect cannot be used before it. sendMail chains these steps and escapes
 * body lines; on failure it stores the exception message in result and returns false.
 */
package com.solvarel.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.Socket;
import java.util.StringTokenizer;

/**
This class is used to send emails via an SMTP server.
<br>
Example of use:
<br><code>
import  java.net.*;

...
<br>ESMailer mailer = new ESMailer( mailhost);
<br>boolean mailsent = mailer.sendMail( from,
<br>to,
<br>"Sent from Java!",
<br>new BufferedReader( new StringReader( "This is an\n\nexample.\n\nRegards\n.....")));
<br>
<br>if( !mailsent) System.err.println( "Error sending mail:" + mailer.result);
<br>
</code>

@see Order
@see ESInetClient
*/
public class ESMailer extends ESObject
{
    String mailhost, helohost, result="";
    String subject = null;
    String message;
    String lastline;
    int port = 25;
    BufferedReader in;
    String ctype_ = null;

    /**
     * Reads one reply line and throws an IOException carrying msg and that line unless the line
     * starts with code. While lines start with code plus a dash, as in a multi-line "250-..."
     * reply, it keeps reading until the final line.
     */
    void expect(String code, String msg) throws IOException
    {
        lastline = in.readLine();
        if( !lastline.startsWith(code)) throw new IOException( msg +":" + lastline);

        while(lastline.startsWith(code+"-"))
            {
                lastline = in.readLine();
            }
    }

    /**
    Set socket port to which the mailer connect
    (default port is 25)
    */
    public void setPort( int p)
    {
        port = p;
    }

    /**Set mail content type.
    This text is contained in the "Content-type" header of
    the sent mail.
    */
    public void setContentType( String t)
    {
        // Line breaks are removed so the value cannot end the header line early and add further
        // header lines.
        ctype_ = singleLine( t);
    }

    /**
     * Returns s with every CR and LF removed, or null for null; for example "a\r\nb" becomes "ab".
     */
    private static String singleLine( String s)
    {
        if( s == null) return( null);
        StringBuffer b = new StringBuffer( s.length());
        for( int i=0; i < s.length(); i++)
            {
                char c = s.charAt( i);
                if( c != '\r' && c != '\n') b.append( c);
            }
        return( b.toString());
    }

    /**
    Open a socket
    @return Socket opened to the mail host given at construction, on the mailer port
    */
    public Socket open() throws IOException
    {
        return new Socket( mailhost, port);
    }

    /**
    Begin a new message
    */
    public PrintWriter beginMessage( Socket s, String f, String t, String subj) throws IOException
    {
        String from = singleLine( f);
        String to = singleLine( t);
        String subject = singleLine( subj);

        if( subject == null) subject = "(no subject)";

        // Autoflush makes each println reach the server before expect blocks waiting for its
        // reply.
        PrintWriter out = new PrintWriter( new BufferedWriter(new OutputStreamWriter(s.getOutputStream())), true);

        in = new BufferedReader( new InputStreamReader(s.getInputStream()));

        expect("220", "no greeting");

        helohost =   InetAddress.getLocalHost().getHostAddress();
        // The explicit \r together with the line separator from println forms the line end of each
        // command.
        out.println("HELO "+helohost+"\r");
        expect("250", "helo");

        out.println("MAIL FROM:<"+from+">\r");
        expect("250", "mail from");
        // Recipients are split on commas and trimmed. Each one must be accepted with 250, so a
        // single rejected address aborts the whole message.
        StringTokenizer  totok = new StringTokenizer(to, ",");
        while(totok.hasMoreTokens())
            {
                out.println("RCPT TO:<"+totok.nextToken().trim()+">\r");
                expect("250", "rcpt to");
            }

        out.println("DATA\r");
        expect("354", "data");

        out.println("Subject: "+subject+"\r");

        if( ctype_ != null)
            {
                out.print( "Content-type: " + ctype_);
                // A semicolon is appended unless the type already ends with one.
                out.println( (ctype_.endsWith(";") ? "" : ";")+"\r");
            }
        // This blank line closes the header block; everything written afterwards is body.
        out.println("\r");
        return( out);
    }

    /**
    End message sent to SMTP server
    with PrintWriter obtained from beginMessage
    */
    public void endMessage( PrintWriter out) throws IOException
    {
        // The blank line makes sure the closing dot starts a line of its own.
        out.println("\r");
        // A line holding only "." ends the DATA section.
        out.print(".");
        out.println("\r");

        // Flushes the body before waiting for the server's 250 acceptance.
        out.flush();
        expect("250", "end of data");
        out.println("QUIT\r");
        expect("221", "quit");
    }

    /**
    Close a socket opened by the #open method
    */
    public void close( Socket s) throws IOException
    {
        s.close();
    }

    public boolean sendMail( String f, String t, String subj, BufferedReader msg)
    {
        String from = f;
        String to = t;
        String subject = subj;
        Socket s = null;

        try
            {
                if( subject == null) subject = "(no subject)";

                s = open();

                PrintWriter out = beginMessage( s, from, to, subject);
                String line;
                while((line = msg.readLine()) != null)
                    {
                        // Dot-stuffing: a body line that begins with "." gets an extra dot, so
                        // ".end" is sent as "..end" and is not taken as the end of the data.
                        if( line.startsWith(".")) line = "."+line;
                        out.println(line+"\r");
                    }

                endMessage( out);
                close( s);
            }
        catch( Exception e)
            {
                getTrace().error( "ESMailer:sendMail Exception ", e);
                // result keeps the failure message for the caller.
                result = e.getMessage();
                return( false);
            }
        finally
            {
                try
                    {
                        if( s != null) close(s);
                    }
                catch( Exception e)
                    {
                        getTrace().error( "ESMailer:sendMail Exception ", e);
                        result = e.getMessage();
                    }
            }
        return( true);
    }

    /**
     * Any object can be the body; its toString text is wrapped in a reader.
     */
    public boolean sendMail( String f, String t, String subj, Object msg)
    {
        return( sendMail( f, t, subj, new BufferedReader(
            new StringReader( msg.toString()))));
    }

    public static void main( String[] argv)
    {
        try
            {
                String mailhost_ = null;
                // argv[0] is the recipient and the optional argv[1] is the mail host.
                if( argv.length > 1) mailhost_ = argv[ 1];
                ESMailer mailer = new ESMailer( mailhost_);
                if( !mailer.sendMail( "sender@mailer.example", argv[ 0], "Be careful!",
                    new BufferedReader( new StringReader( "I'm watching you!"))))

                    {
                        System.err.println( "Error while sending mail");
                    }
            }
        catch( Exception e)
            {
                System.err.println( "ESMailer Exception " + e);
            }
    }

    /**
     * A null host means the local host address. If that lookup fails, the error is traced and
     * mailhost stays null.
     */
    public ESMailer( String mailhost_)
    {
        super();
        try
            {
                if( mailhost_ == null)
                    {
                        mailhost = InetAddress.getLocalHost().getHostAddress();
                    }
                else
                    {
                        mailhost = mailhost_;
                    }
            }
        catch( Exception e)
            {
                getTrace().error( "ESMailer Exception ", e);
            }
    }
}
