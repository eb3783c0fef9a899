package com.cysadex.calistoga.frontend.doodle;

/**
 * Receives each doodle shape that should go to the remote party.
 */
public interface DoodleSender {
    void sendDoodle(DoodleShape doodle);
}
