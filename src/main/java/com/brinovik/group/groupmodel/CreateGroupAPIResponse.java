/*
 * Reply to creating a group; it carries only the base status, message and group.
 */
package com.brinovik.group.groupmodel;

public class CreateGroupAPIResponse extends BaseAPIResponse {

}
