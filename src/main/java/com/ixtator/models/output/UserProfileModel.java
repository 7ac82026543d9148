package com.ixtator.models.output;

/**
 * The user's profile.
 */
public class UserProfileModel {
}
