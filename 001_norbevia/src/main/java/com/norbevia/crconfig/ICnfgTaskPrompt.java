package com.norbevia.crconfig;

/**
 * A question a task asks before it runs.
 */
public interface ICnfgTaskPrompt
{
}
