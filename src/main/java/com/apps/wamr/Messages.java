package com.apps.wamr;

/** A recorded message, or a status file when path is set. posttime is epoch milliseconds. */
class Messages {
    String name, group, message, posttime, path;

    Messages(String name, String group, String message, String posttime, String path) {
        this.name = name;
        this.group = group;
        this.message = message;
        this.posttime = posttime;
        this.path = path;
    }
}
