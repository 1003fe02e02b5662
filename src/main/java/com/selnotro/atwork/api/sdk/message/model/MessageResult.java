package com.selnotro.atwork.api.sdk.message.model;

import com.selnotro.atwork.infrastructure.newmessage.PostTypeMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A page of messages fetched from the server: whether the request worked, how many items the page
 * holds, the messages and notices parsed from it, and extra values by name.
 */
public class MessageResult {

    public boolean success = false;

    public int totalCount = 0;

    public List<PostTypeMessage> messages = new ArrayList<>();

    public HashMap<String, Object> extras = new HashMap<>();
}
