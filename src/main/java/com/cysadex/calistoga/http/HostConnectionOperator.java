/*
 * Opens HTTP client connections for a host by trying each of its resolved addresses in turn,
 * putting first the address that last connected successfully to the same host. openConnection
 * resolves the host, reorders the addresses with preferLastAddress, then connects a plain socket
 * and, for layered schemes, wraps it in the scheme's layered socket. lastAddress and lastHost are
 * shared by every call on one instance: a success records them, and a connect failure or a change
 * of host clears lastAddress. updateSecureConnection layers the scheme's socket over a connection
 * that is already open instead of making a new one.
 */
package com.cysadex.calistoga.http;

import com.cysadex.calistoga.util.Logger;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.http.HttpHost;
import org.apache.http.conn.ClientConnectionOperator;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.conn.OperatedClientConnection;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.impl.conn.DefaultClientConnection;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

// Connection operator that first tries the address used by the last successful connection
// to the same host, and falls back to the host's other addresses if that doesn't work.
public final class HostConnectionOperator implements ClientConnectionOperator
{

    /**
     * When the scheme's factory is layered, the raw TCP connection is made with this plain factory
     * and the scheme's factory only wraps the connected socket.
     */
    private static final PlainSocketFactory plainSocketFactory = new PlainSocketFactory();

    private InetAddress lastAddress;
    private String lastHost;

    private SchemeRegistry schemeRegistry;

    public HostConnectionOperator(SchemeRegistry registry)
    {
        if (registry == null)
        {
            throw new IllegalArgumentException
                    ("Scheme registry must not be null.");
        }
        schemeRegistry = registry;
    }

    /**
     * A negative linger leaves the socket's default alone; 0 turns lingering off; a positive value
     * turns it on for that many seconds.
     */
    private static void applySocketOptions(Socket sock, HttpParams params) throws SocketException
    {
        sock.setTcpNoDelay(HttpConnectionParams.getTcpNoDelay(params));
        sock.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        int linger = HttpConnectionParams.getLinger(params);
        if (linger >= 0)
        {
            sock.setSoLinger(linger > 0, linger);
        }
    }

    /**
     * Returns the addresses with lastAddress moved to the front and the others in their original
     * order, for example [A, B, C] with lastAddress B gives [B, A, C]. If lastAddress is not among
     * them, the original array is returned unchanged and lastAddress is cleared. The index bound
     * keeps the copy inside the array in that case, where every address would otherwise be copied
     * after slot 0.
     */
    private InetAddress[] preferLastAddress(InetAddress[] addresses)
    {
        if (lastAddress == null)
        {
            return addresses;
        }
        else
        {
            // Split the addresses on whether they are the lastAddress or not - put the lastAddress
            // in the first position.
            InetAddress[] tmpAddresses = new InetAddress[addresses.length];
            boolean found = false;
            int index = 1;
            tmpAddresses[0] = lastAddress;

            for (InetAddress address : addresses)
            {
                if (address.equals(lastAddress))
                {
                    found = true;
                }
                else if (index < tmpAddresses.length)
                {
                    tmpAddresses[index++] = address;
                }
            }

            if (found)
            {
                // Return the new list.
                addresses = tmpAddresses;
            }
            else
            {
                // The address is no longer valid.
                lastAddress = null;
            }

            return addresses;
        }
    }

    public OperatedClientConnection createConnection()
    {
        return new DefaultClientConnection();
    }

    public void openConnection(OperatedClientConnection conn,
                               HttpHost target,
                               InetAddress local,
                               HttpContext context,
                               HttpParams params) throws IOException
    {
        if (conn == null)
        {
            throw new IllegalArgumentException
                    ("Connection must not be null.");
        }
        if (target == null)
        {
            throw new IllegalArgumentException
                    ("Target host must not be null.");
        }
        // local address may be null
        if (params == null)
        {
            throw new IllegalArgumentException
                    ("Parameters must not be null.");
        }
        if (conn.isOpen())
        {
            throw new IllegalArgumentException
                    ("Connection must not be open.");
        }

        // The scheme name from the target picks the socket factory and resolves the default port.
        Scheme schm = schemeRegistry.getScheme(target.getSchemeName());
        SocketFactory sf = schm.getSocketFactory();
        SocketFactory connsf;
        LayeredSocketFactory layersf;
        if (sf instanceof LayeredSocketFactory)
        {
            connsf = plainSocketFactory;
            layersf = (LayeredSocketFactory) sf;
        }
        else
        {
            connsf = sf;
            layersf = null;
        }

        // An address remembered for another host must not be preferred for this one.
        if (!target.getHostName().equals(lastHost))
        {
            lastAddress = null;
        }
        InetAddress[] addresses = preferLastAddress(InetAddress.getAllByName(target.getHostName()));

        for (int i = 0; i < addresses.length; i++)
        {
            // Each attempt gets a new socket, which is handed to conn before connecting.
            Socket sock = connsf.createSocket();
            conn.opening(sock, target);
            try
            {
                Logger.verbose("HackedClientConnOp", "connect to " + addresses[i].getHostAddress());
                Socket connsock =
                        connsf.connectSocket
                                (sock,
                                 addresses[i].getHostAddress(),
                                 schm.resolvePort(target.getPort()),
                                 local, 0, params);
                // connectSocket may return a different socket than the one passed in, so conn is
                // updated to point at the socket actually connected.
                if (sock != connsock)
                {
                    sock = connsock;
                    conn.opening(sock, target);
                }
                applySocketOptions(sock, params);
                if (layersf != null)
                {
                    // autoClose true means closing the layered socket also closes the plain socket
                    // under it; conn is re-pointed if a new socket is returned.
                    Socket layersock = layersf.createSocket(sock,
                            target.getHostName(),
                            schm.resolvePort(target.getPort()),
                            true);
                    if (layersock != sock)
                    {
                        sock = layersock;
                        conn.opening(sock, target);
                    }
                    conn.openCompleted(sf.isSecure(sock), params);
                }
                else
                {
                    conn.openCompleted(sf.isSecure(sock), params);
                }

                // Remember the address that worked for this host.
                lastAddress = addresses[i];
                lastHost = target.getHostName();
                return;
            }
            catch (ConnectException ex)
            {
                // Each of these three failures clears lastAddress so a later call does not prefer
                // an address that just failed, and only the failure on the last address is thrown.
                // A ConnectException is wrapped as HttpHostConnectException, while other
                // IOExceptions leave the loop at once without trying the remaining addresses.
                Logger.verbose("HackedClientConnOp", "Connect exception");
                // Reset the last address.
                lastAddress = null;
                // Prepare for the next attempt.
                if (i == (addresses.length - 1))
                {
                    throw new HttpHostConnectException(target, ex);
                }
            }
            catch (ConnectTimeoutException ex)
            {
                Logger.verbose("HackedClientConnOp", "Connect timeout");
                // Reset the last address.
                lastAddress = null;
                // Prepare for the next attempt.
                if (i == (addresses.length - 1))
                {
                    throw ex;
                }
            }
            catch (SocketTimeoutException ex)
            {
                Logger.verbose("HackedClientConnOp", "Socket timeout");
                // Reset the last address.
                lastAddress = null;
                // Prepare for the next attempt.
                if (i == (addresses.length - 1))
                {
                    throw ex;
                }
            }
        }
    }

    /**
     * Wraps the socket of an already open connection in the scheme's layered socket, as for a
     * tunnel made through a proxy, and updates conn with it. The connection must be open and the
     * scheme's factory must be layered, otherwise IllegalArgumentException is thrown.
     */
    public void updateSecureConnection(OperatedClientConnection conn,
                                       HttpHost target,
                                       HttpContext context,
                                       HttpParams params) throws IOException
    {
        if (conn == null)
        {
            throw new IllegalArgumentException
                    ("Connection must not be null.");
        }
        if (target == null)
        {
            throw new IllegalArgumentException
                    ("Target host must not be null.");
        }
        if (params == null)
        {
            throw new IllegalArgumentException
                    ("Parameters must not be null.");
        }
        if (!conn.isOpen())
        {
            throw new IllegalArgumentException
                    ("Connection must be open.");
        }

        Scheme schm = schemeRegistry.getScheme(target.getSchemeName());
        if (!(schm.getSocketFactory() instanceof LayeredSocketFactory))
        {
            throw new IllegalArgumentException
                    ("Target scheme (" + schm.getName() +
                            ") must have layered socket factory.");
        }

        LayeredSocketFactory lsf = (LayeredSocketFactory) schm.getSocketFactory();
        Socket sock;
        try
        {
            sock = lsf.createSocket(conn.getSocket(),
                    target.getHostName(),
                    schm.resolvePort(target.getPort()),
                    true);
        }
        catch (ConnectException ex)
        {
            throw new HttpHostConnectException(target, ex);
        }
        applySocketOptions(sock, params);
        conn.update(sock, target, lsf.isSecure(sock), params);
    }

}
