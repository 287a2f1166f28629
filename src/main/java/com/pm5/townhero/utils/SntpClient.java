package com.pm5.townhero.utils;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

/**
 * {@link SntpClient} can be used to request the current time from an NTP server.
 */

public class SntpClient {
    private long clockOffset;
    private long syncElapsedTime;
    private long roundTripDelay;

    /**
     * @param host   to connect with NTP Host address
     * @param timeout the time in ms before giving up requesting the NTP time
     * @return the current NTP time, or {@code null} if the request failed.
     */
    public Date requestNtpTime(String host, int timeout) {
        DatagramSocket socket = null;
        try {
            socket = new DatagramSocket();
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

            // set mode = 3 (client) and version = 3
            buffer[0] = 3 | (3 << 3);
            // get current time and write it to the request packet
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTime);

            socket.send(request);

            // read the response
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            long responseTime = requestTime + (responseTicks - requestTicks);

            // extract the results
            long originateTime = readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            long transmitTime = readTimestamp(buffer, 40);
            long delay = (responseTime - requestTime) - (transmitTime - receiveTime);
            // receiveTime = originateTime + transit + skew
            // responseTime = transmitTime + transit - skew
            // server time at the moment the response arrived
            clockOffset = responseTime + ((receiveTime - originateTime) + (transmitTime - responseTime))/2;

            syncElapsedTime = responseTicks;
            roundTripDelay = delay;

            long currentTime = clockOffset + SystemClock.elapsedRealtime() - syncElapsedTime;

            return new Date(currentTime);
        } catch (Exception e) {
            return null;
        } finally {
            if(socket != null) {
                socket.close();
            }
        }
    }

    private long readUnsignedInt(byte[] buffer, int offset) {
        int v0 = buffer[offset];
        int v1 = buffer[offset + 1];
        int v2 = buffer[offset + 2];
        int v3 = buffer[offset + 3];

        return (((long)((v0 & 0x80) == 0x80 ? (v0 & 0x7F) + 0x80 : v0)) << 24) +
                (((long)((v1 & 0x80) == 0x80 ? (v1 & 0x7F) + 0x80 : v1)) << 16) +
                (((long)((v2 & 0x80) == 0x80 ? (v2 & 0x7F) + 0x80 : v2)) << 8) +
                ((v3 & 0x80) == 0x80 ? (v3 & 0x7F) + 0x80 : v3);
    }

    /**
     * Reads an NTP timestamp in network bytes and returns it as milliseconds since the Unix epoch.
     */
    private long readTimestamp(byte[] buffer, int offset) {
        long integralTime = readUnsignedInt(buffer, offset);
        long fractionalTime = readUnsignedInt(buffer, offset + 4);
        return ((integralTime - 2208988800L) * 1000) + ((fractionalTime * 1000) / 0x100000000L);
    }

    /**
     * Writes a long timestamp to buffer in network bytes.
     */
    private void writeTimestamp(byte[] buffer, int offset, long timeMillis) {
        int writeOffset = offset;
        // get the requestTime in seconds - the time in NTP is since 1900
        long seconds = (timeMillis / 1000) + 2208988800L;
        buffer[writeOffset++] = (byte)(seconds >> 24);
        buffer[writeOffset++] = (byte)(seconds >> 16);
        buffer[writeOffset++] = (byte)(seconds >> 8);
        buffer[writeOffset++] = (byte)(seconds >> 0);

        // and fractions of a second
        long fraction = (timeMillis - ((timeMillis / 1000) * 1000)) * 0x100000000L / 1000;
        buffer[writeOffset++] = (byte)(fraction >> 24);
        buffer[writeOffset++] = (byte)(fraction >> 16);
        buffer[writeOffset++] = (byte)(fraction >> 8);
        buffer[writeOffset++] = (byte)(Math.random() * 255.0);
    }
}
