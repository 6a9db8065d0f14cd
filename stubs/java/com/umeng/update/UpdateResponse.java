package com.umeng.update;

/** Stand-in for the Umeng update SDK's description of a newer build; none is published here, so none is made. */
public class UpdateResponse {
}
