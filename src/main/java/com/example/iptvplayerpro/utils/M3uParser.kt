/*
 * Downloads an M3U playlist over HTTP and turns it into stream entries plus the categories they
 * belong to. parse reads the body line by line, keeps the latest #EXTINF line and pairs it with
 * the next non-comment line, which it treats as the stream URL. The private regex helpers pull the
 * title and quoted attributes out of that kept line. If anything fails, the error is logged and
 * whatever was parsed up to that point is still returned.
 */
package com.example.iptvplayerpro.utils

import android.util.Log
import com.example.iptvplayerpro.models.LiveCategory
import com.example.iptvplayerpro.models.StreamItem
import java.net.HttpURLConnection
import java.net.URL
import java.util.Scanner
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object M3uParser {
    private const val TAG = "M3uParser"

    data class ParsedM3u(
        val categories: List<LiveCategory>,
        val streams: List<StreamItem>
    )

    /**
     * The work runs on the IO dispatcher. The connection and scanner are declared outside the try
     * so that finally can release whichever of them was opened.
     */
    suspend fun parse(playlistUrl: String): ParsedM3u = withContext(Dispatchers.IO) {
        val categoriesMap = mutableMapOf<String, LiveCategory>()
        val allStreams = mutableListOf<StreamItem>()
        var connection: HttpURLConnection? = null
        var scanner: Scanner? = null

        try {
            val url = URL(playlistUrl)
            connection = url.openConnection() as HttpURLConnection
            connection.connectTimeout = 15000
            connection.readTimeout = 15000
            connection.requestMethod = "GET"
            
            // Send a browser-like User-Agent
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64)")

            val inputStream = connection.inputStream
            scanner = Scanner(inputStream, "UTF-8")
            
            var currentExtInf = ""

            while (scanner.hasNextLine()) {
                val line = scanner.nextLine().trim()
                
                // A second #EXTINF with no URL between the two overwrites the first, so the first
                // entry is dropped.
                if (line.startsWith("#EXTINF:")) {
                    currentExtInf = line
                } else if (line.isNotEmpty() && !line.startsWith("#")) {
                    // This is the URL line
                    if (currentExtInf.isNotEmpty()) {
                        // A URL line with no pending #EXTINF is skipped.
                        val name = extractTitle(currentExtInf) ?: "Unknown Channel"
                        val categoryName = extractAttribute(currentExtInf, "group-title") ?: "Uncategorized"
                        val logoUrl = extractAttribute(currentExtInf, "tvg-logo")
                        
                        // Equal group titles give equal ids, so repeated groups reuse one
                        // LiveCategory. The count passed here stays 0.
                        val categoryId = categoryName.hashCode().toString()
                        if (!categoriesMap.containsKey(categoryId)) {
                            categoriesMap[categoryId] = LiveCategory(categoryId, categoryName, 0)
                        }

                        // Infer Type: check if the URL line's file extension suggests movie
                        val streamUrl = line
                        val type = if (streamUrl.contains(".mp4") || streamUrl.contains(".mkv") || streamUrl.contains(".avi")) {
                            "movie"
                        } else {
                            "live"
                        }

                        val chno = extractAttribute(currentExtInf, "tvg-chno")?.toIntOrNull()
                        // A live entry takes a positive tvg-chno as its id. Otherwise it gets one
                        // more than the number of live entries so far, so the third live entry
                        // without a channel number gets 3. A movie gets its position in the whole
                        // list plus one.
                        val streamId = if (type == "live") {
                             // Use provided channel number if positive, else the running live index
                             if (chno != null && chno > 0) chno else allStreams.count { it.streamType == "live" } + 1
                        } else {
                             allStreams.size + 1
                        }

                        allStreams.add(
                            StreamItem(
                                streamId = streamId,
                                name = name,
                                streamType = type,
                                seriesId = streamUrl.hashCode(), // URL hash used as unique identifier
                                cover = logoUrl,
                                streamIcon = logoUrl,
                                categoryId = categoryId,
                                containerExtension = if (type == "movie") "mp4" else "m3u8",
                                directUrl = streamUrl,
                                num = if (type == "live") streamId else null
                            )
                        )

                        // Clearing this means each URL must follow its own #EXTINF.
                        currentExtInf = ""
                    }
                }
            }
        } catch (e: Exception) {
            // Because the lists are filled in place, a read error partway through still returns
            // the entries already added.
            Log.e(TAG, "Error parsing M3U: ${e.message}")
        } finally {
            // Closing the scanner also closes the input stream it reads.
            scanner?.close()
            connection?.disconnect()
        }

        return@withContext ParsedM3u(categoriesMap.values.toList(), allStreams)
    }

    private fun extractAttribute(line: String, attrName: String): String? {
        // attrName is inserted into the pattern as is. The lazy group stops at the first closing
        // quote, so tvg-logo="a.png" yields a.png.
        val regex = Regex("""$attrName="(.*?)"""")
        return regex.find(line)?.groupValues?.get(1)
    }

    private fun extractTitle(line: String): String? {
        // Takes text after the first comma outside quoted attribute values, so
        // "#EXTINF:-1 group-title="News, UK",BBC One, HD" gives "BBC One, HD". A trailing comma
        // gives null; with unbalanced quotes the last comma is used.
        val titleComma = Regex("""^(?:[^",]++|"[^"]*+")*+,""").find(line)?.range?.last ?: line.lastIndexOf(",")
        // Returns a title only when at least one character follows the comma.
        return if (titleComma != -1 && titleComma < line.length - 1) {
            line.substring(titleComma + 1).trim()
        } else {
            null
        }
    }
}
