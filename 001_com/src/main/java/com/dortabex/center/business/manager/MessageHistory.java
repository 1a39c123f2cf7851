package com.dortabex.center.business.manager;

import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.storage.StorageDirs;
import com.dortabex.center.common.util.FileUtils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * The pushed messages (JSON, newest first) shown in the message page, kept in a file in the
 * message list directory. Reads and writes run in the background.
 */
public class MessageHistory {

    private static MessageHistory instance;

    private final String filePath = StorageDirs.getMessageListDir().getPath() + "/messageHistory.txt";
    private List<String> messages = new LinkedList<>();

    public static MessageHistory getInstance() {
        if (instance == null) {
            synchronized (MessageHistory.class) {
                if (instance == null) {
                    instance = new MessageHistory();
                }
            }
        }
        return instance;
    }

    /**
     * The list is replaced at once and filled in the background.
     */
    public void loadMessages() {
        final List<String> list = new LinkedList<>();
        messages = list;
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                LinkedList<String> read = new LinkedList<>();
                synchronized (MessageHistory.this) {
                    try {
                        FileUtils.readLines(filePath, read);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                synchronized (list) {
                    list.addAll(read);
                }
            }
        });
    }

    public List<String> getMessages() {
        return messages;
    }

    public synchronized void addMessage(String message) {
        messages.add(0, message);
        save();
    }

    public synchronized void clearMessages() {
        messages.clear();
        save();
    }

    private void save() {
        final LinkedList<String> copy = new LinkedList<>(messages);
        ZApplication.runLowPriority(new Runnable() {
            @Override
            public void run() {
                synchronized (MessageHistory.this) {
                    FileUtils.writeLines(copy, true, filePath, false);
                }
            }
        });
    }
}
