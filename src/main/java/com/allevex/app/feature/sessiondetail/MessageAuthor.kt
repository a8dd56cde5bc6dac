/*
 * Enumerates three kinds of message author: user, agent and tool.
 */
package com.allevex.app.feature.sessiondetail

enum class MessageAuthor { User, Agent, Tool }
