package com.quanelio.drivewerner.model.profile

import com.j256.ormlite.field.DatabaseField

import java.io.Serializable

import org.json.JSONObject

data class BannerMessage(@DatabaseField(canBeNull = false)
                         var priority: Int = 99,
                         @DatabaseField(canBeNull = false)
                         var message: String = "",
                         @DatabaseField(canBeNull = false)
                         var redirectUrl: String = "") : Comparable<BannerMessage>, Serializable {
    /**
     * Compares this object to the specified object to determine their relative
     * order and returns a negative integer if this is smaller, `0` if
     * equal or a positive integer if greater.
     */
    override operator fun compareTo(other: BannerMessage): Int {
        // Operands are reversed so a higher priority sorts first: 5 comes before 1.
        val priorityComparison = other.priority.compareTo(priority)
        return when (priorityComparison) {
            // Equal priorities fall back to alphabetical message order; redirectUrl is ignored, so
            // banners differing only by URL compare as 0.
            0 -> message.compareTo(other.message)
            else -> priorityComparison
        }
    }

    /**
     * Whitespace-only text counts as no message.
     */
    fun hasMessage(): Boolean = message.isNotBlank()

    fun hasUrl(): Boolean = redirectUrl.isNotBlank()

    companion object {
        @JvmStatic
        fun mapFromJson(jsonObject: JSONObject): BannerMessage {
            // Missing fields fall back to the same defaults as the constructor.
            val priority = jsonObject.optInt("priority", 99)
            val message = jsonObject.optString("message", "")
            val redirectUrl = jsonObject.optString("redirectUrl", "")

            return BannerMessage(priority = priority, message = message, redirectUrl = redirectUrl)
        }
    }
}
