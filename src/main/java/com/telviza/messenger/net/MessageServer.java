/*
 * Runs a UDP client for the messenger server. putSendTask queues outgoing byte buffers for a send
 * thread, which transmits them through one socket bound to local port 8023. A receive thread
 * passes each incoming datagram to a native parser. The Java methods that take group, friend,
 * login and message data update MessengerGlobal's shared lists and refresh whichever activities
 * are open. ini must run before start, because both threads read dSocket and sendData reads
 * serverAddress; stop closes the socket and raises stopFlg so both loops end. A keep-alive thread
 * posts a message every 10 seconds through a Handler, which calls the native keep-alive.
 */
package com.telviza.messenger.net;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.telviza.messenger.IMFriend;
import com.telviza.messenger.IMGroup;
import com.telviza.messenger.android.MessengerGlobal;
import com.telviza.messenger.android.MessengerTimerManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class MessageServer {

    /**
     * Refreshed when the keep-alive thread starts and on each keep-alive response; uptimeMillis
     * counts from boot and does not advance in deep sleep.
     */
    long lastKeepAliveResponsetime = SystemClock.uptimeMillis();

    static {
        try {
            // Both load failures are swallowed so the class still loads; any native method then
            // throws UnsatisfiedLinkError when it is called.
            System.loadLibrary("softhubNative");
        } catch (UnsatisfiedLinkError ule) {
        } catch (SecurityException se) {
        }
    }

    public void stop() {
        // Closing the socket first makes a receive blocked in the receive thread throw, so that
        // loop can see the closed socket and end.
        if (dSocket != null)
            dSocket.close();
        stopFlg = true;

        if (mySendThread != null) {
            try {
                synchronized (taskLock) {
                    // Wakes the send thread if it is waiting on an empty queue, so it rechecks
                    // stopFlg and exits.
                    taskLock.notifyAll();
                }

            } catch (Exception ie) {
            }
        }
    }

    public void start() {
        // stopFlg is reset so the object can be started again after stop; each start creates a new
        // pair of threads.
        stopFlg = false;
        mySendThread = new SendThread();
        mySendThread.start();
        myReceiveThread = new ReceiveThread();
        myReceiveThread.start();
    }

    DatagramSocket dSocket = null;
    private static final int MESSAGE_KEEP_ALIVE = 1;
    private static final int PORT = 8023;
    /**
     * Guards sendTaskList, which callers of putSendTask and the send thread touch from different
     * threads.
     */
    private Lock resAcclock = new ReentrantLock();
    /**
     * Monitor the send thread waits on while the queue is empty; putSendTask and stop both notify
     * it.
     */
    Object taskLock = new Object();
    boolean stopFlg = false;
    /**
     * One receive buffer reused for every incoming datagram; DatagramPacket truncates anything
     * longer than 1024 bytes.
     */
    private byte[] msg = new byte[1024];

    LinkedList<SendTaskItem> sendTaskList = new LinkedList<SendTaskItem>();

    public void ini() {

        try {
            // If the lookup fails, serverAddress stays null and the exception is only printed.
            serverAddress = InetAddress
                    .getByName(MessengerGlobal.messageServerName);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Create a DatagramSocket to send a request to the server
        try {
            // Binding the fixed local port fails if the port is already taken, which leaves
            // dSocket null.
            dSocket = new DatagramSocket(PORT);
        } catch (SocketException e) {
            e.printStackTrace();
        }

    }

    void startServer() {
        Executors.newCachedThreadPool();
    }

    void messageComingNotify(String question) {
    }

    void keepAliveResponse() {
    }

    public void putSendTask(byte[] pDataBuffer) {
        // push adds at the head and the send thread pops from the head, so the most recently
        // queued buffer is sent first.
        resAcclock.lock();
        SendTaskItem sti = new SendTaskItem(pDataBuffer);
        sendTaskList.push(sti);
        resAcclock.unlock();

        // The notify comes after the push and the unlock, so the woken send thread finds the new
        // item.
        synchronized (taskLock) {
            taskLock.notifyAll();
        }

    }

    public void sendMessageData(byte[] pDataBuffer) {
        SendTaskItem sti = new SendTaskItem(pDataBuffer);
    }

    void sendData(SendTaskItem st) {
        try {
            // Create a UDP packet and set the server's Address and PORT
            // number
            DatagramPacket packet = new DatagramPacket(st.pDataBuffer,
                    st.pDataBuffer.length, serverAddress,
                    MessengerGlobal.messageServerMainPort);

            dSocket.send(packet);
        } catch (Exception e) {
            // A send failure is only printed and the task is dropped; the send thread moves on to
            // the next one.
            e.printStackTrace();
        }

    }

    // 收到消息通知
    public void messageComing(int fromGroupID, int fromUserID, int toGroupID,
                              int toUserID, int messageID, byte[] messageBody, int timeYear,
                              int timeMonth, int timeDay, int timeHour, int timeMin, int timeSec,
                              boolean isGroup, boolean backup2) {

        String messageStr = null;
        try {
            // Bodies are UTF-16LE with two bytes per character, so a 10-byte body becomes a
            // 5-character string.
            messageStr = new String(messageBody, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
        }
        // The Date constructor counts years from 1900 and months from 0, hence both offsets; the
        // fields are read in the default time zone.
        Date dt = new Date(timeYear - 1900, timeMonth - 1, timeDay, timeHour,
                timeMin, timeSec);

        // 消息缓存
        String key = String.format("%d-%d-%d-%d", fromGroupID, fromUserID,
                messageID, isGroup ? 1 : 0);

        // The key contains messageID; for example group 3, user 7, message 42 in a group gives
        // "3-7-42-1". A second arrival of that message finds 42 stored and skips caching, so each
        // message reaches cacheMessage once.
        Integer messageIDObj = messageIDCacheMap.get(key);
        // messageIDObj is unboxed here, so this compares values rather than Integer identities.
        if (messageIDObj == null || messageIDObj != messageID) {
            messageIDObj = messageID;
            messageIDCacheMap.put(key, messageIDObj);
            MessengerGlobal.cacheMessage(fromGroupID, fromUserID, toGroupID,
                    toUserID, messageID, messageStr, dt, isGroup);
        }

    }

    public int SendDataToMessengerServer(byte[] pBuffer) {
        // Always returns 0, because the buffer is only queued and send errors never reach the
        // caller.
        putSendTask(pBuffer);
        return 0;
    }

    public void StartKeepAlive() {
        myKeepAliveThread = new KeepAliveThread();
        myKeepAliveThread.start();
    }

    public void SetFriendListInfo(int groupID, IMFriend[] friendArray) {

        IMGroup myGroup = null;
        // Linear scan for the group; if no group has this ID, the whole friend array is ignored.
        for (int i = 0; i < MessengerGlobal.groupList.size(); i++) {
            if (MessengerGlobal.groupList.get(i).groupID == groupID) {
                myGroup = MessengerGlobal.groupList.get(i);
                break;
            }
        }
        if (myGroup != null) {
            for (int i = 0; i < friendArray.length; i++) {
                friendArray[i].groupID = groupID;
                // Only friends that regUserInfo accepts are added to the group.
                if (MessengerGlobal.regUserInfo(friendArray[i])) {
                    myGroup.addFriend(friendArray[i]);
                }
            }

            // Sorting after the adds keeps the group's virtual user first, with friends following
            // in collation order.
            MySort(myGroup.friendArray);
            if (MessengerGlobal.currentFriendListActivity != null)
                MessengerGlobal.currentFriendListActivity.refreshListView();
            if (MessengerGlobal.currentFriendMessageListActivity != null)
                MessengerGlobal.currentFriendMessageListActivity
                        .setLastMessageInfo();
        }
    }

    public void SetGroupListInfo(IMGroup[] groupArray) {
        for (int i = 0; i < groupArray.length; i++) {
            IMGroup groupItem = groupArray[i];
            // Groups that regGroupInfo rejects are skipped entirely and get no friend-list
            // request.
            if (MessengerGlobal.regGroupInfo(groupItem)) {
                // A pseudo-friend stands for the whole group, with userID equal to the group ID,
                // so the group appears in its own friend list.
                IMFriend groupVirtualUser = new IMFriend();
                groupVirtualUser.SetGroupVirtualUser(true);
                groupVirtualUser.userID = groupItem.groupID;
                groupVirtualUser.groupID = groupItem.groupID;
                groupVirtualUser.userName = groupItem.groupName;
                groupItem.addFriend(groupVirtualUser);

                MessengerGlobal.groupList.add(groupItem);
                // The group is added to groupList before its friends are requested, because
                // SetFriendListInfo only accepts friends for a group it can find in that list.
                MessengerGlobal.messageServer.GetFriendListDetail(0,
                        groupArray[i].groupID);
                MessengerGlobal.regUserInfo(groupVirtualUser);

            }
        }
        if (MessengerGlobal.currentFriendListActivity != null)
            MessengerGlobal.currentFriendListActivity.refreshListView();
    }

    // 退出
    public boolean Logoff() {
        return nativeMessengerLogoff();
    }

    // 获取好友列表
    public void GetFriendListDetail(int topIndex, int groupID) {
        nativeMessengerGetFriendListDetail(topIndex, groupID);
    }

    private class ReceiveThread extends Thread {
        public Handler mHandler;

        public void run() {
            DatagramPacket dPacket = new DatagramPacket(msg, msg.length);
            // Loops until stop. Any IOException, including the one a close causes, is printed and
            // the loop condition is checked again.
            while (!stopFlg && !dSocket.isClosed()) {
                try {
                    dSocket.receive(dPacket);
                    // getData returns the shared 1024-byte array itself, so the parser sees the
                    // whole buffer, and the next receive overwrites it.
                    nativeMessengerParseComingPacket(dPacket.getData());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    class SendTaskItem {
        public byte[] pDataBuffer;

        SendTaskItem(byte[] pMyDataBuffer) {
            pDataBuffer = pMyDataBuffer;
        }
    }

    private class SendThread extends Thread {
        public Handler mHandler;

        public void run() {
            try {
                while (!stopFlg && !dSocket.isClosed()) {
                    SendTaskItem tt = null;
                    resAcclock.lock();
                    if (sendTaskList.size() > 0)
                        tt = sendTaskList.pop();
                    resAcclock.unlock();
                    if (tt == null) {
                        // Emptiness is rechecked while holding taskLock. putSendTask notifies
                        // under the same monitor after pushing, so an item pushed after this check
                        // still wakes the wait, and one pushed before it makes empty false.
                        synchronized (taskLock) {
                            resAcclock.lock();
                            boolean empty = sendTaskList.isEmpty();
                            resAcclock.unlock();
                            if (empty)
                                taskLock.wait();
                        }
                    } else {
                        sendData(tt);
                    }
                }
            } catch (Exception ioexception) {
                // An interrupt or any other exception ends the send thread; the message is read
                // and then discarded.
                ioexception.getMessage();
            }
        }
    }

    public native boolean nativeMessengerParseComingPacket(byte[] buffer);

    public native boolean nativeMessengerKeepAlive();

    public native boolean nativeMessengerLogoff();

    public native boolean nativeMessengerGetFriendGroupListDetail(int topIndex,
                                                                  int orgID);

    public native boolean nativeMessengerGetFriendListDetail(int topIndex,
                                                             int groupID);

    void MessageSendResponseNofity(int messageID, int result, int timeYear,
                                   int timeMonth, int timeDay, int timeHour, int timeMin, int timeSec) {
        // Every send response stops the send-timeout timer, even when no message activity is open.
        MessengerTimerManager.StopMessageSendTimeOutTimer();
        if (MessengerGlobal.currentFriendMessageActivity != null) {
            Date dt = new Date(timeYear - 1900, timeMonth - 1, timeDay,
                    timeHour, timeMin, timeSec);
            MessengerGlobal.currentFriendMessageActivity
                    .MessageSendResponseNofity(messageID, result, dt);
        }
    }

    /**
     * The user name arrives as UTF-16LE. A successful callback (result 0) immediately requests the
     * group list from index 0; a refused login changes nothing.
     */
    void LoginResponseNofity(int result, int userID, int headIconId,
                             byte[] userName) {
        if (result != 0)
            return;
        try {
            MessengerGlobal.userName = new String(userName, "UTF-16LE");
        } catch (UnsupportedEncodingException e) {
        }
        MessengerGlobal.userID = userID;
        MessengerGlobal.headIconID = headIconId;
        GetFriendGroupListDetail(0, 0);
    }

    void KeepAliveResponseNofity(int result) {
        // The result value is ignored; any response updates the timestamp.
        lastKeepAliveResponsetime = SystemClock.uptimeMillis();
    }

    public void GetFriendGroupListDetail(int topIndex, int orgID) {
        nativeMessengerGetFriendGroupListDetail(topIndex, orgID);
    }

    ReceiveThread myReceiveThread = null;
    SendThread mySendThread = null;
    KeepAliveThread myKeepAliveThread = null;

    private class KeepAliveThread extends Thread {
        public void run() {
            lastKeepAliveResponsetime = SystemClock.uptimeMillis();
            try {
                while (!stopFlg) {
                    // The thread sleeps first, so the first keep-alive goes out 10 seconds after
                    // start; stopFlg is rechecked on waking so a stop during the sleep sends
                    // nothing.
                    Thread.sleep(10000);
                    if (stopFlg)
                        break;
                    Message m = new Message();
                    m.what = MESSAGE_KEEP_ALIVE;
                    // Posting through the Handler makes nativeMessengerKeepAlive run on the thread
                    // the Handler is bound to, not on this thread.
                    handler.sendMessage(m);
                    SystemClock.uptimeMillis();
                }
            } catch (Exception ioexception) {
                ioexception.getMessage();
            }
        }
    }

    InetAddress serverAddress = null;

    /**
     * Two ordinary users are ordered by a Chinese-locale Collator. A group virtual user sorts
     * before ordinary users.
     */
    void MySort(ArrayList<IMFriend> userList) {

        Comparator<IMFriend> c = new Comparator<IMFriend>() {
            @Override
            public int compare(IMFriend s1, IMFriend s2) {
                int result = 0;
                if (!s1.isGroupVirtualUser() && !s2.isGroupVirtualUser()) {
                    // A new Collator is created for each comparison and orders names by
                    // Chinese-locale rules.
                    Collator cmp = Collator.getInstance(Locale.CHINESE);
                    result = cmp.compare(s1.userName, s2.userName);
                } else if (s1.isGroupVirtualUser() && s2.isGroupVirtualUser()) {
                    // Two virtual users compare equal, and Collections.sort is stable, so they
                    // keep their existing order.
                    result = 0;
                } else {
                    result = s1.isGroupVirtualUser() ? -1 : 1;
                }
                return result;
            }
        };
        Collections.sort(userList, c);
    }

    Hashtable<String, Integer> messageIDCacheMap = new Hashtable<String, Integer>();

    /**
     * The no-argument Handler constructor binds to the Looper of the thread that creates
     * MessageServer, so that thread must have one.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MESSAGE_KEEP_ALIVE:
                    nativeMessengerKeepAlive();
                    break;
            }
        }
    };

}
