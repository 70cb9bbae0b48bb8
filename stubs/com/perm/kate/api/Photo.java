/* Stand-in for the VK client's Photo: a saved photo; its id is the attachment name VK gives it. */
package com.perm.kate.api;

public class Photo {
    public String id;
}
