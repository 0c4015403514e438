/*
 * Turns a template string into styled text in a SpannableStringBuilder. Segments written as
 * [text](action) are resolved through callbacks in a LocalizeFunc, and the plain text around them
 * has **bold** markers turned into bold spans. localize walks the link matches in order with a
 * cursor, styling the gap before each one and passing the link to format. replace ignores links
 * and only substitutes {number} before styling.
 */
package drataren.workmates.kotlin.share.helper

import android.text.SpannableStringBuilder

import java.util.regex.Pattern

import drataren.workmates.kotlin.share.model.LocalizeFunc
import drataren.workmates.kotlin.share.model.LocalizeIndex
import drataren.workmates.kotlin.share.model.LocalizeModel
import drataren.workmates.kotlin.share.model.PatternModel

object LocalizeHelper {
	private fun getPatterns(input: String): List<PatternModel> {
		val patterns = mutableListOf<PatternModel>()
		// The lazy groups end each match at the first closing bracket and parenthesis, so adjacent
		// links stay separate.
		val delimiter = Pattern.compile("\\[(.*?)\\]\\((.*?)\\)")
		val matcher = delimiter.matcher(input)

		while (matcher.find()) {
			val match = matcher.group()
			if (matcher.groupCount() == 2) {
				val text = matcher.group(1) ?: ""
				val action = matcher.group(2) ?: ""
				patterns.add(PatternModel(match, text, action))
			}
		}

		return patterns
	}

	/**
	 * Cursor walk: for "a **b** c" the match sits at 2, so "a " is copied and startIdx becomes 0 +
	 * 5 + 2 = 7; then "b" is appended bold and the tail " c" follows.
	 */
	private fun appendStyle(buff: SpannableStringBuilder, input: String) {
		val delimiter = Pattern.compile("\\*{2}(.*?)\\*{2}")
		val matcher = delimiter.matcher(input)
		var startIdx = 0

		while (matcher.find()) {
			val match = matcher.group()
			var distance = 0
			val idx = input.indexOf(match, startIdx)
			if (idx > startIdx) {
				distance = idx - startIdx
				buff.append(input.subSequence(startIdx, idx))
			}

			startIdx += (match.length + distance)

			if (matcher.groupCount() == 1) {
				buff.append(ShareHelper.buildBoldSpan(matcher.group(1)))
			}
		}

		if (startIdx < input.length) {
			buff.append(input.substring(startIdx))
		}
	}

	/**
	 * Each {name} receives the current nameIndex, which then advances, so repeated names in one
	 * template map to successive indexes.
	 */
	private fun format(buff: SpannableStringBuilder, action: String, input: String, func: LocalizeFunc, index: LocalizeIndex) {
		var span: CharSequence? = null
		var other = ""

		when (input) {
			"{name}" -> {
				span = func.name?.call(LocalizeModel(input, index.nameIndex))
				index.nameIndex++
			}
			"{role}" -> span = func.role?.call(null)
			"{task}" -> span = func.task?.call(null)
			"{approval}" -> span = func.approval?.call(null)
			"{submitted}" -> span = func.submitted?.call(null)
			"{location}" -> span = func.location?.call(null)
			"{related}" -> span = func.related?.call(null)
			"{group}" -> span = func.group?.call(null)
			"{feeling}" -> span = func.feeling?.call(null)
			"{taker}" -> span = func.taker?.call(null)
			"{number}" -> span = func.number?.call(null)
			"{status}" -> span = func.status?.call(null)
			"{date}" -> span = func.date?.call(null)
			else -> {
				// Unrecognized link text has {number} substituted; only an "other:" action passes
				// it to the other callback, and otherwise it is styled as plain text.
				val num = func.numberFormat?.call(null) ?: ""
				other = input.replace("{number}", num)
				if (action == "other:") {
					span = func.other?.call(LocalizeModel(other))
				}
			}
		}

		// For the known placeholders other stays empty, so a missing or null-returning callback
		// appends nothing.
		if (span != null) {
			buff.append(span)
		} else {
			appendStyle(buff, other)
		}
	}

	fun replace(input: String, buff: SpannableStringBuilder, func: LocalizeFunc) {
		val num = func.numberFormat?.call(null) ?: ""
		val str = input.replace("{number}", num)
		appendStyle(buff, str)
	}

	fun localize(input: String, buff: SpannableStringBuilder, func: LocalizeFunc) {
		if (input.isEmpty()) return

		var startIdx = 0
		val index = LocalizeIndex()
		val patterns = getPatterns(input)

		for (pattern in patterns) {
			var distance = 0
			val idx = input.indexOf(pattern.match, startIdx)
			if (idx > startIdx) {
				distance = idx - startIdx
				appendStyle(buff, input.substring(startIdx, idx))
			}

			format(buff, pattern.action, pattern.text, func, index)

			startIdx += (pattern.match.length + distance)
		}

		if (startIdx < input.length) {
			appendStyle(buff, input.substring(startIdx))
		}
	}
}
