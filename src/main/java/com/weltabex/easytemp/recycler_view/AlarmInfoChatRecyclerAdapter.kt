package com.weltabex.easytemp.recycler_view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ReplacementSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.weltabex.easytemp.databinding.ListItemChatBinding
import com.zaldaro.syossdk.objects.Alarm

/**
 * Shows an alarm's activity log as chat entries. Rows are read by position, so the list must not
 * change without notifying the adapter.
 */
class AlarmInfoChatRecyclerAdapter(
    private val messages: ArrayList<Alarm.ActivityLog>,
    private val context: Context
) : RecyclerView.Adapter<AlarmInfoChatRecyclerAdapter.AlarmInfoChatHolder>() {

    class AlarmInfoChatHolder(
        private val binding: ListItemChatBinding,
        private val context: Context
    ) : RecyclerView.ViewHolder(binding.root) {

        private var message: Alarm.ActivityLog? = null
        private var last: Boolean = false

        fun createSpanedMessage(message: String): SpannableStringBuilder {
            val ssb = SpannableStringBuilder()
            // Define uma expressão regular que captura texto entre espaços finos não separáveis (\u202f)
            val regex = Regex("\u202f.+?\u202f")

            var matchResult = regex.find(message)
            val spannableString = SpannableString(message)

            // Adiciona o estilo negrito e o background para o texto entre \u202f...\u202f
            while (matchResult != null) {
                // Define o texto em negrito
                spannableString.setSpan(
                    StyleSpan(Typeface.BOLD),
                    matchResult.range.first,
                    matchResult.range.last + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // Define o background arredondado com a cor #E5F4F3
                spannableString.setSpan(
                    RoundedBackgroundSpan(
                        Color.parseColor("#E5F4F3"),
                        Color.parseColor("#43706C")
                    ),
                    matchResult.range.first,
                    matchResult.range.last + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )

                // next() resumes after the previous match, so runs never overlap.
                matchResult = matchResult.next()
            }

            ssb.append(spannableString)
            return ssb
        }

        /**
         * first hides the separator above the top entry only.
         */
        fun bindMessage(message: Alarm.ActivityLog, first: Boolean) {
            this.message = message
            this.last = last
            binding.senderName.text = message.userName
            binding.messageDate.text = message.time

            if (message.type.equals("ticket_commented", true)) {

                var messageContent = message.data.comment

                // replace mentions with bold names
                // mentions are in format like @username, we are going to make it Bold
                // we are going to iterate all user mentions and search for their login @username

                message.data.users?.forEach { user ->

                    val mention = "@${user.login}"  // like @username
                    val replacement = "\u202f${user.name}\u202f"  // Add there special character to detect later

                    messageContent = messageContent.replace(mention, replacement)
                }

                binding.messageText.text = createSpanedMessage(messageContent)

            } else if (message.type.equals("ticket_status_changed", true)) {

                val ssb = SpannableStringBuilder()
                // add a bold "Novo Status: " using SpannableString
                ssb.append(getBoldSpan("Novo Status:"))
                ssb.append("\n${message.data.newStatus}")

                // if there is an alarm reason or observations, add them too
                if (message.data.feedback != null) {
                    // Each section is added only when non-empty, and each starts with its own
                    // newline so every field stays on its own line.
                    if (message.data.feedback.alarmReason != null && message.data.feedback.alarmReason.isNotEmpty()) {
                        ssb.append(getBoldSpan("\nRazão Do Alarme:"))
                        ssb.append("\n${message.data.feedback.alarmReason}")
                    }

                    if (message.data.feedback.observations != null && message.data.feedback.observations.isNotEmpty()) {
                        ssb.append(getBoldSpan("\nObservações:"))
                        ssb.append("\n${message.data.feedback.observations}")
                    }
                }

                binding.messageText.text = ssb
            }

            if (first) {
                binding.commentSeparatorView.visibility = View.GONE
            } else {
                binding.commentSeparatorView.visibility = View.VISIBLE
            }
        }

        /**
         * Bolds the whole given string, including any leading newline.
         */
        private fun getBoldSpan(message: String): SpannableString {
            // Cria um Spannable a partir do texto original
            val spannableString = SpannableString(message)

            // Define o texto em negrito
            spannableString.setSpan(
                StyleSpan(Typeface.BOLD),
                0,  // Início do texto
                message.length,  // Fim do texto
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE  // Tipo de span
            )
            return spannableString
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlarmInfoChatHolder {
        return AlarmInfoChatHolder(
            ListItemChatBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            ),
            context
        )
    }

    override fun getItemCount(): Int {
        return messages.size
    }

    override fun onBindViewHolder(holder: AlarmInfoChatHolder, position: Int) {
        // Only position 0 counts as first.
        holder.bindMessage(messages[position], position == 0)
    }

    /**
     * Draws the text over a rounded fill. The reserved width is the text width plus padding on
     * each side.
     */
    class RoundedBackgroundSpan(
        private val backgroundColor: Int,
        private val textColor: Int
    ) : ReplacementSpan() {

        private val padding = 1  // Ajuste o padding como necessário

        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int {
            // Example: text measuring 40.6 px gives 1 + 40.6 + 1 = 42.6, which toInt truncates to
            // 42.
            return (padding + paint.measureText(text.subSequence(start, end).toString()) + padding).toInt()
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            val textWidth = paint.measureText(text.subSequence(start, end).toString())
            // The fill spans the full line height, from top to bottom.
            val rect = RectF(x - padding, top.toFloat(), x + textWidth + padding, bottom.toFloat())

            // Desenha o background arredondado
            paint.color = backgroundColor
            canvas.drawRoundRect(rect, 10f, 10f, paint)  // Ajuste o raio do arredondamento com os valores de "10f"

            // Desenha o texto
            paint.color = textColor
            // Text starts at x with no padding offset.
            canvas.drawText(text, start, end, x, y.toFloat(), paint)
        }
    }
}
