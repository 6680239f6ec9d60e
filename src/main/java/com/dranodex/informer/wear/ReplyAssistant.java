/*
 * Builds a list of canned quick replies for an incoming message by testing its text against a long
 * fixed sequence of regular expressions, grouped by language: Russian, Italian, Spanish,
 * Portuguese, German, English, then French. Each rule whose pattern matches may append replies, so
 * one message can collect replies from several rules and even several languages, in the order the
 * rules appear, with repeats kept. The tone argument is compared to "NASTY" in some rules to add
 * extra replies or swap in different ones, and any other value takes the plain path. The single
 * static method keeps no state between calls and builds a new list on each call.
 */
package com.dranodex.informer.wear;

import java.util.ArrayList;

/**
 * Holds only the static getReplies method and no fields, so callers use it without creating an
 * instance.
 */
public class ReplyAssistant {
    /**
     * Runs every rule in turn and never returns early, so the result is the concatenation of all
     * matching rules' replies. String.matches must match the whole message, which is why most
     * patterns are wrapped in .* on both sides; a pattern without the leading .* fires only when
     * its keyword starts the message. Because . does not match line terminators by default, a
     * message containing a line break matches none of the patterns and yields an empty list.
     */
    public static ArrayList<String> getReplies(String message, String tone) {

        // Null becomes the empty string so the matches calls below have a string to work on; no
        // pattern matches an empty string, so a null or empty message returns an empty list. Tone
        // gets no such default: equals is called on it only inside a rule whose pattern already
        // matched, so a null tone throws NullPointerException as soon as a tone-dependent rule
        // fires.
        if (message == null) message = "";

        // The 5 is only an initial capacity, not a limit; matching rules can add far more. For
        // example "Как дела? Спасибо" in the plain tone fires the how-are-you rule (5 replies) and
        // the thanks rule (3 replies), giving 8.
        ArrayList<String> replies = new ArrayList<>(5);

        // Русский
        if (message.matches(".*[Кк]ак.*дела.*\\?.*")) {
            // Mutually exclusive branches: NASTY replaces the five neutral answers with five
            // sarcastic ones instead of adding to them. The pattern needs a question mark
            // somewhere after "дела", so "Как дела" without one falls through this rule.
            if (tone.equals("NASTY") ) {
                replies.add("Сыт, пьян и нос в табаке.");
                replies.add("Сижу на Таганке, крышую банки.");
                replies.add("Как у ассенизатора, дел по горло.");
                replies.add("Для сваренного рака всё худшее уже позади..");
                replies.add("Как у льда на сковородке..");
            } else {
                replies.add("Нормально. Как у тебя?");
                replies.add("Всё в порядке. Как ты?");
                replies.add("Всё хорошо. Спасибо");
                replies.add("Бывало и лучше..");
                replies.add("Все идет хорошо, только мимо.");
            }
        }
        // Either alternative on its own can satisfy the whole match, and both require a later
        // question mark. The second alternative has no capital-letter variant, so it fires only on
        // a lowercase "чувствуе".
        if (message.matches(".*[Сс]амочувстви.*\\?.*" +
                "|.*чувствуе.*\\?.*")) {
            // Same exclusive choice as the rule above: NASTY gets its own five replies in place of
            // the neutral five.
            if (tone.equals("NASTY") ) {
                replies.add("Чувствую себя великолепно! Видимо, горячка..");
                replies.add("Спасибо, хреново..");
                replies.add("Без сил, словно из-под асфальтоукладчика");
                replies.add("Последнее время меня одолевает жесткий приступ лени");
                replies.add("Как чихуахуа в стиралке при отжиме");
            } else {
                replies.add("Уже получше, спасибо!");
                replies.add("Лучше, чем выгляжу");
                replies.add("Без изменений к лучшему..");
                replies.add("Идём на поправку, спасибо!");
                replies.add("Я себя чувствую, но плохо. Фаина Раневская");
            }
        }

        // The group (л|ё|е) after "Уста" accepts the several verb and adjective forms that
        // continue with one of those letters; there is no tone check, so the single reply is added
        // in every tone.
        if (message.matches(".*[Уу]ста(л|ё|е).*")) {
            replies.add("Весь день не спишь, всю ночь не ешь, — конечно, устаешь..");
        }

        // Pattern used by many rules below: the NASTY-only reply is added first, then the common
        // one, so with NASTY both appear in that order and in any other tone only the common reply
        // appears.
        if (message.matches(".*[Хх]уй.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Осади ходули");
            }
            replies.add("Воу воу.. полегче");
        }

        // Either keyword triggers the same four quotes; a message holding both words still adds
        // them once, because this is a single matches call.
        if (message.matches(".*[Пп]издец.*" +
                "|.*[Бб]еда.*")) {
            replies.add("Когда кажется, что в жизни все рушится, начинайте думать о том, что построите на освободившемся месте.");
            replies.add("На всякую беду страха не напасешься.");
            replies.add("Никогда не бывает так плохо, чтобы не было хуже.");
            replies.add("Лучше хлеб с водой, чем пирог с бедой.");
        }

        if (message.matches(".*[Рр]аспиздя.*")) {
            replies.add("Да, степень ответственности оставляет желать лучшего");
        }

        if (message.matches(".*[Вв]озраст.*")) {
            replies.add("Возраст это состояние души, а не прожитое время");
            replies.add("Мудрость не всегда приходит с возрастом. Бывает, что возраст приходит один.");
        }

        // A message containing both "возраст" and "мудр" gets this quote twice, once from the age
        // rule above and once here; no step in the method removes duplicates.
        if (message.matches(".*[Мм]удр.*")) {
            replies.add("Мудрость не всегда приходит с возрастом. Бывает, что возраст приходит один.");
        }

        if (message.matches(".*[Нн]е спеши.*")) {
            replies.add("Главное — не перейти улицу на тот свет.");
        }

        if (message.matches(".*[Кк]расиво жить.*")) {
            replies.add("Красиво жить не запретишь. Но помешать можно.");
        }

        if (message.matches(".*[Тт]рудно.*")) {
            replies.add("Рожденный ползать — везде пролезет.");
        }

        // Rules built like this one add replies only for NASTY and have no else, so in any other
        // tone a match contributes nothing.
        if (message.matches(".*[Аа]дмин.*")) {
            if (tone.equals("NASTY")) {
                replies.add("В сортире лучше быть юзером, чем админом..");
            }
        }

        if (message.matches(".*[Зз]ави(д|ст).*")) {
            if (tone.equals("NASTY")) {
                replies.add("В чужом огороде морковь всегда слаще.");
            }
        }

        if (message.matches(".*[Лл]ишн.*")) {
            if (tone.equals("NASTY")) {
                replies.add("С возрастом начинаешь бережнее относиться к своему времени и пространству — и постепенно исключаешь из своей жизни лишнее и лишних.");
            }
            replies.add("Иногда, необходимо довершить начатое, чтобы понять, что лишнее.");
            replies.add("Чем меньше позволяешь себе лишнего, тем больше делаешь полезного.");
            replies.add("Чем меньше человек знает, тем меньше он знает лишнего.");
        }

        if (message.matches(".*[Фф]акт.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Факты есть факты и не исчезнут из-за ваших симпатий.");
            }
            replies.add("Если факты противоречат моей теории, тем хуже для фактов.");
            replies.add("Факты — упрямая вещь.");
        }

        // Four alternatives joined by |, each able to satisfy the whole match alone; NASTY puts
        // its two quotes ahead of the two common ones.
        if (message.matches(".*[Дд]урак.*" +
                "|.*[Мм]удак.*" +
                "|.*[Мм]удил.*" +
                "|.*[Гг]луп.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Мертвеца не рассмешишь, а глупого не научишь.");
                replies.add("Не сердитесь на дураков, они будут жить еще долго, к ним следует относиться, как к дурной погоде. Максим Горький");
            }
            replies.add("Глупость - движущая сила истории. Станислав Лем");
            replies.add("Глупец познает только то, что свершилось. Гомер");
        }

        if (message.matches(".*[Пп]роблем.*")) {
            replies.add("Проблема этого мира в том, что глупцы слишком уверены в себе, а умные люди полны сомнений. Бертран Рассел");
        }

        if (message.matches(".*[Хх]лам.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Иногда, чтобы вывезти хлам из головы, и самосвала маловато..");
            }
        }

        // The group (шь)* may repeat any number of times, including zero, so the rule in effect
        // fires on "покорми" anywhere in the message. The купи, позвони and распечата rules below
        // use the same shape.
        if (message.matches(".*[Пп]окорми(шь)*.*")) {
            replies.add("Хорошо, покормлю.");
            replies.add("Извини, не смогу покормить");
        }

        // With NASTY the two extra replies come first, so the list holds five replies here instead
        // of three.
        if (message.matches(".*[Сс]пасибо.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Не во что");
                replies.add("Лучше маленький доллар, чем большое спасибо.");
            }
            replies.add("Пожалуйста");
            replies.add("Всегда пожалуйста");
            replies.add("Обращайся");
        }

        if (message.matches(".*[Оо]бед.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Лучше обед без аппетита, чем аппетит без обеда.");
            }
        }

        if (message.matches(".*[Хх]оче.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Обычно хочешь всего и сразу, а получаешь ничего и постепенно.");
            }
        }

        // No trailing .*, so the message must end right at the question mark: "Я прав?" matches,
        // "Я прав? Да" does not. The question mark must follow "прав" directly, which keeps this
        // rule from firing on "права?", handled by the next rule.
        if (message.matches(".*[Пп]рав\\?")) {
            if (tone.equals("NASTY")) {
                replies.add("Ты по-своему прав, а по-моему нет");
            }
        }

        if (message.matches(".*[Пп]рава\\?")) {
            if (tone.equals("NASTY")) {
                replies.add("Ты по-своему права, а по-моему нет");
            }
        }

        if (message.matches(".*[Вв]оспоминания.*")) {
            replies.add("Меняю яркие воспоминания на свежие ощущения");
        }

        if (message.matches(".*[Аа]лкогол.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Алкоголь в малых дозах безвреден в любом количестве.");
            }
        }

        // Also ends at the question mark: "Есть?" matches, while "Есть? Срочно" matches nothing
        // here.
        if (message.matches(".*[Ее]сть.*\\?")) {
            replies.add("Есть");
            replies.add("Да, есть.");
            replies.add("Нету");
        }

        // The pattern requires a space after the verb form, so "Возьми хлеб" matches but a message
        // that is just "Возьми", or ends in "Возьми.", does not. The starred group lets the stem
        // "Возьм" be followed by zero or more of the listed endings.
        if (message.matches(".*[Вв]озьм(и|ите|ешь|ёшь)* .*")) {
            replies.add("Хорошо, возьму.");
            replies.add("Извини, не смогу взять");
        }

        // Covers both the "за" and "о" prefixes of the verb, and again needs a space after it, so
        // the verb cannot be the last word.
        if (message.matches(".*([Зз]а|[Оо])плати(шь)* .*")) {
            replies.add("Хорошо, оплачу.");
            replies.add("Извини, не смогу");
            replies.add("Уже заплатил");
        }

        if (message.matches(".*[Кк]упи(шь)*.*")) {
            replies.add("Хорошо, куплю");
            replies.add("Извини, не смогу купить.");
            replies.add("Уже купил.");
        }

        if (message.matches(".*[Пп]озвони(шь)*.*")) {
            replies.add("Хорошо, позвоню");
            replies.add("Позвоню позже, сейчас занят");
            replies.add("Уже позвонил.");
        }

        // In "ешь*" the star applies only to the soft sign, so "можеш" followed by any text and a
        // later question mark matches, while "Может?" lacks the "ш" and does not.
        if (message.matches(".*[Мм]ожешь*.*\\?.*")) {
            replies.add("Могу");
            replies.add("Смогу, но позже");
            replies.add("Извини, не смогу.");
        }

        // The star makes the final "а" optional, so the keyword is in effect "когд" followed later
        // by a question mark.
        if (message.matches(".*[Кк]огда*.*\\?.*")) {
            replies.add("Скоро");
            replies.add("Сегодня");
            replies.add("Завтра");
            replies.add("Никогда");
        }

        if (message.matches(".*[Оо]ткуда*.*\\?.*")) {
            replies.add("Из дома");
            replies.add("С работы");
            // NASTY appends two more answers after the two common ones rather than replacing them.
            if (tone.equals("NASTY")) {
                replies.add("Погугли");
                replies.add("От верблюда");
            }
        }

        // Since "Откуда?" contains "куда", it fires both the откуда rule above and this one,
        // giving "Из дома", "С работы", "Домой", "В офис" in the plain tone.
        if (message.matches(".*[Кк]уда*.*\\?.*")) {
            replies.add("Домой");
            replies.add("В офис");
        }
        // The star makes the final "о" optional, so the stem "давн" is enough; "Недавно?" contains
        // "давно" and fires this rule as well.
        if (message.matches(".*[Дд]авно*.*\\?.*")) {
            replies.add("Давно");
            replies.add("Недавно");
            replies.add("Всегда");
            replies.add("Никогда такого не было, и вот опять.");
        }

        if (message.matches(".*[Рр]ешим.*")) {
            replies.add("Договорились");
            replies.add("Надеюсь");
        }

        // The starred group allows zero or more of the endings, so the stem alone anywhere in the
        // message is enough.
        if (message.matches(".*[Рр]аспечата(й|ешь)*.*")) {
            replies.add("Хорошо, распечатаю");
            replies.add("Извини, не смогу распечатать");
            replies.add("Попробую распечатать, но не гарантирую");
            replies.add("Сколько копий сделать?");
        }

        // One of м, т or ш must follow "кури", which covers forms like "курим", "курит" and
        // "куришь"; as with the first rules, NASTY swaps the whole reply set instead of adding to
        // it.
        if (message.matches(".*[Кк]ури(м|т|ш).*")) {
            if (tone.equals("NASTY")) {
                replies.add("Культурный человек, токарь пятого разряда, а не знаешь, что никотин отражается аж на нервах!");
                replies.add("Не кури в постели: пепел, который придется потом подметать, может оказаться твоим собственным");
                replies.add("Сигарета – это бикфордов шнур, на одном конце которого огонёк, а на другом – ДУРАК!");
            } else {
                replies.add("Теперь столько пишут о вреде курения, что я твердо решил бросить читать");
                replies.add("Капля никотина убивает пять минут рабочего времени");
                replies.add("Отвыкнуть от некурения довольно легко");
                replies.add("Курение — вот лучшая дыхательная гимнастика");
            }
        }

        // One of the listed endings must follow the stem, and a question mark must come somewhere
        // after it.
        if (message.matches(".*[Сс]оглас(ен|на|ишься|имся).*\\?.*")) {
            replies.add("Согласен.");
            replies.add("Не могу согласиться.");
            replies.add("Согласимся.");
        }

        // Each alternative needs the question mark directly after the two words, so "Ты как?" and
        // "Как ты?" match but "Как ты" or "Как ты там?" do not.
        if (message.matches(".*[Тт]ы как\\?.*" +
                "|.*[Кк]ак ты\\?.*")) {
            replies.add("Я в порядке.");
            replies.add("Я как все.");
            replies.add("Как лёд на сковородке.");
            replies.add("Никак.");
        }

        if (message.matches(".*[Нн]емного.*")) {
            replies.add("Немного здравого смысла, немного терпимости, немного чувства юмора, и можно очень уютно устроиться на этой планете. Сомерсет Моэм");
        }

        if (message.matches(".*[Пп]афос.*")) {
            if (tone.equals("NASTY")) {
                replies.add("За всем, что мы говорим, всегда должен быть некий пафос, иначе незачем говорить, лучше пить вино и веселиться. Мераб Мамардашвили");
            }
        }

        // The space is part of the keyword, so the two words must be separated by exactly one
        // space.
        if (message.matches(".*[Нн]е получ.*")) {
            replies.add("Самое страшное – это не «снова не получается». Самое страшное – это «я больше не хочу пробовать». Карлос Кастанеда");
        }

        // Matches "тра" with "врем" somewhere after it, with any text between. The reply string
        // contains line breaks, which stay inside the one reply.
        if (message.matches(".*[Тт]ра.*врем.*")) {
            if (tone.equals("NASTY")) {
                replies.add("я трачу время как монетки\nнелепо буднями звеня\nа может это время тратит\nменя");
            }
        }

        if (message.matches(".*[Уу]дач.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Не желайте здоровья и богатства, а желайте удачи, ибо на Титанике все были богаты и здоровы, а удачливыми оказались единицы.");
            }
        }

        if (message.matches(".*[Мм]нени.*")) {
            replies.add("Мнения не становятся правильными только от того, что с ними многие согласны. Вильгельм Швебель");
        }

        if (message.matches(".*[Дд]исциплин.*")) {
            replies.add("Дисциплина - это не ограничение свободы. Это отсечение всего лишнего. Брюс Ли");
        }

        if (message.matches(".*[Кк]ритик.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Кто может, тот делает. Кто не может, тот критикует. Чак Паланик");
            }
        }

        if (message.matches(".*[Бб]еспоко.*")) {
            replies.add("Ни в чём беспокойства не испытываю");
        }

        if (message.matches(".*[Вв]ыход.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Выхода нет только из гроба. Джонни Депп");
            }
        }

        if (message.matches(".*[Гг]нев.*")) {
            replies.add("Гнев - это кислота, которая больше вредит своему сосуду, чем тем, на кого она выливается. Марк Твен");
        }

        // "Трудно" also contains "Труд", so with NASTY such a message gets this reply as well as
        // the one from the трудно rule above.
        if (message.matches(".*[Тт]руд.*")) {
            if (tone.equals("NASTY")) {
                replies.add("Труднее всего человеку дается то, что дается не ему.");
            }
        }

        if (message.matches(".*[Оо]пасно.*")) {
            replies.add("Рыбаки знают, что море опасно и буря страшна, но они никогда не считали эти опасности достаточным основанием для того, чтобы остаться на берегу. Винсент ван Гог");
        }

        // "Недалеко?" contains "далеко" and matches too.
        if (message.matches(".*[Дд]алеко.*\\?.*")) {
            replies.add("Я рядом");
            replies.add("Я уже недалеко");
            replies.add("Скоро буду");
        }

        if (message.matches(".*[Гг]де.*\\?.*")) {
            replies.add("Дома");
            replies.add("На работе");
            replies.add("В офисе");
            replies.add("В пути");
        }

        // Reacts to a fixed label with an emoji prefix rather than to ordinary words; the audio
        // label in the next rule leads to the same reply.
        if (message.matches(".*🎤 Голосовое сообщение.*")) {
            replies.add("Не могу сейчас прослушать. Текстом, пожалуйста");
        }

        if (message.matches(".*🎵 Аудио.*")) {
            replies.add("Не могу сейчас прослушать. Текстом, пожалуйста");
        }

        // Italiano
        if (message.matches(".*[Cc]iao.*")) {
            // The Italian rules start here. "Ciao" and "Salve" give identical four-reply lists, so
            // a message with both words gets all four twice.
            replies.add("Ciao");
            replies.add("Salve");
            replies.add("Buongiorno");
            replies.add("Buonasera");
        }

        if (message.matches(".*[Ss]alve.*")) {
            replies.add("Ciao");
            replies.add("Salve");
            replies.add("Buongiorno");
            replies.add("Buonasera");
        }

        if (message.matches(".*[Bb]uongiorno.*")) {
            replies.add("Ciao");
            replies.add("Salve");
            replies.add("Buongiorno");
        }

        if (message.matches(".*[Bb]uonasera.*")) {
            replies.add("Ciao");
            replies.add("Salve");
            replies.add("Buonasera");
        }

        if (message.matches(".*[Aa]rrivederci.*")) {
            replies.add("Arrivederci");
            replies.add("Arrivederci, buonanotte");
            replies.add("Ciao");
        }

        if (message.matches(".*[Bb]uonanotte.*")) {
            replies.add("Arrivederci");
            replies.add("Arrivederci, buonanotte");
            replies.add("Buonanotte");
        }

        if (message.matches(".*[Gg]razie.*")) {
            replies.add("Prego");
            replies.add("Di niente");
            replies.add("figurati");
            replies.add("ma di che");
        }

        if (message.matches(".*[Cc]ompra.*")) {
            replies.add("OK, compro");
            replies.add("Mi dispiace, non posso");
            replies.add("Già acquistato");
        }

        // Italian and Portuguese share this word, so "Quando arrivi?" fires this rule and the
        // Portuguese one further down, adding "Adesso", "Oggi", "Domani" and then "Em breve",
        // "Hoje", "Amanhã".
        if (message.matches(".*[Qq]uando.*\\?.*")) {
            replies.add("Adesso");
            replies.add("Oggi");
            replies.add("Domani");
        }

        if (message.matches(".*[Pp]uoi.*\\?.*")) {
            replies.add("Si certo, posso");
            replies.add("posso, ma dopo");
            replies.add("mi dispiace, non posso");
        }

        if (message.matches(".*[Dd]ove.*\\?.*")) {
            replies.add("A casa");
            replies.add("Al lavoro");
            replies.add("Ufficio");
            replies.add("Sto arrivando");
        }

        // Needs "sei", then "lontano" later, then a question mark, in that order.
        if (message.matches(".*[Ss]ei.*lontano.*\\?.*")) {
            replies.add("Sono vicino");
            replies.add("Sono qui");
            replies.add("sto parcheggiando");
            replies.add("sono appena partito");
        }

        if (message.matches(".*[Aa]iuto.*\\?.*")) {
            replies.add("Sì grazie");
            replies.add("No, grazie");
            replies.add("Certo!");
        }

        if (message.matches(".*[Ff]inito.*\\?.*")) {
            replies.add("Manca poco");
            replies.add("Manca ancora tanto");
        }

        if (message.matches(".*[Qq]uale.*\\?.*")) {
            replies.add("Tutti");
            replies.add("Uno qualsiasi");
            replies.add("Scegli tu");
        }

        if (message.matches(".*🎤 Messaggio.*")) {
            replies.add("Non riesco ad ascoltare l'audio adesso. Scrivi per favore");
        }

        // This pattern is identical to the English audio rule near the end, so a message carrying
        // this label gets the Italian reply here and the English one later.
        if (message.matches(".*🎵 Audio.*")) {
            replies.add("Non riesco ad ascoltare l'audio adesso. Scrivi per favore");
        }

        // Español
        if (message.matches(".*[Dd]ónde.*\\?.*")) {
            // The Spanish rules start here. Accented and unaccented spellings are separate rules
            // because the pattern compares characters literally, so "Dónde" does not match
            // "Donde".
            replies.add("Hogar");
            replies.add("oficina");
            replies.add("en camino");
            replies.add("cerca");
        }

        if (message.matches(".*[Dd]onde.*\\?.*")) {
            // "Donde" contains "onde", so "¿Donde estás?" fires this block and the Portuguese
            // "onde" block further down; the accented "Dónde" has "ónde" and misses that
            // Portuguese rule.
            replies.add("Hogar");
            replies.add("oficina");
            replies.add("en camino");
            replies.add("cerca");
        }

        if (message.matches(".*[Cc]uándo.*\\?.*")) {
            replies.add("Pronto");
            replies.add("hoy");
            replies.add("mañana");
            replies.add("algún día");
        }

        if (message.matches(".*[Cc]uando.*\\?.*")) {
            replies.add("Pronto");
            replies.add("hoy");
            replies.add("mañana");
            replies.add("algún día");
        }

        if (message.matches(".*[Cc]ompre.*")) {
            replies.add("Lo haré");
            replies.add("no puedo");
            replies.add("ya lo he comprado");
        }

        if (message.matches(".*[Cc]uáles.*\\?.*")) {
            replies.add("todo");
            replies.add("alguno");
            replies.add("nada");
            replies.add("cualquier cosa");
        }

        if (message.matches(".*[Cc]uales.*\\?.*")) {
            replies.add("todo");
            replies.add("alguno");
            replies.add("nada");
            replies.add("cualquier cosa");
        }

        if (message.matches(".*[Gg]racias.*")) {
            replies.add("De nada");
            replies.add("Todo bien");
            replies.add("Encantado");
            replies.add("Con gusto");
        }

        if (message.matches(".*[Pp]odrías ayudarme.*\\?.*")) {
            replies.add("Claro con todo gusto");
        }

        // A question mark is still required after the phrase, so the statement without one gets no
        // reply from this rule.
        if (message.matches(".*[Nn]ecesito ayuda.*\\?.*")) {
            replies.add("Claro con todo gusto");
        }

        if (message.matches(".*[Tt]ardas.*\\?.*")) {
            replies.add("Un poco");
            replies.add("Voy de camino");
        }

        if (message.matches(".*[Hh]ola.*")) {
            replies.add("Hola");
            replies.add("Buenos días");
            replies.add("Buenas tardes");
        }

        if (message.matches(".*[Bb]uenos días.*")) {
            replies.add("Buenos días");
            replies.add("Hola");
        }

        if (message.matches(".*[Bb]uenas tardes.*")) {
            replies.add("Buenas tardes");
            replies.add("Hola");
        }

        if (message.matches(".*[Aa]diós.*")) {
            replies.add("¡Adiós!");
            replies.add("¡Adiós! Hasta luego");
            replies.add("¡Buenas noches!");
            replies.add("¡Nos vemos mañana!");
        }

        if (message.matches(".*[Aa]dios.*")) {
            replies.add("¡Adiós!");
            replies.add("¡Adiós! Hasta luego");
            replies.add("¡Buenas noches!");
            replies.add("¡Nos vemos mañana!");
        }

        if (message.matches(".*[Bb]uenas noches.*")) {
            replies.add("¡Adiós! Hasta luego");
            replies.add("¡Buenas noches!");
            replies.add("¡Nos vemos mañana!");
        }

        if (message.matches(".*[Tt]erminado.*\\?.*")) {
            replies.add("Falta poco");
            replies.add("Va para largo");
        }

        if (message.matches(".*[Cc]asa.*\\?.*")) {
            replies.add("Me falta poco");
            replies.add("A pocos minutos");
            replies.add(" Sí, nos vemos en breve");
        }

        if (message.matches(".*[Pp]uede.*\\?.*")) {
            replies.add("Si, puedo");
            replies.add("No, no puedo");
            replies.add("Lo siento, no puedo");
        }

        // Needs a space after "estoy", so a message that is only "Estoy" does not match.
        if (message.matches(".*[Ee]stoy .*")) {
            replies.add("No hay problema");
            replies.add("De acuerdo");
        }

        if (message.matches(".*🎤 Mensaje de voz.*")) {
            replies.add("No puedo escuchar audios ahora. Mejor escríbeme");
        }

        if (message.matches(".*[Nn]os vemos.*\\?.*")) {
            replies.add("Sí, allí estaré");
            replies.add("Sí, hasta luego");
        }

        // Português
        if (message.matches(".*[Oo]lá.*")) {
            // The Portuguese rules start here; "Olá" is matched anywhere in the message.
            replies.add("Olá");
            replies.add("Oi");
            replies.add("Bom dia");
            replies.add("Boa noite");
        }

        // No leading .*, so only a message starting with "Oi" or "oi" matches: "Oi, tudo bem?"
        // fires it, while "Olá, oi" fires only the Olá rule above.
        if (message.matches("[Oo]i.*")) {
            replies.add("Olá");
            replies.add("Oi");
            replies.add("Bom dia");
            replies.add("Boa noite");
        }

        if (message.matches(".*[Bb]om dia.*")) {
            replies.add("Bom dia");
            replies.add("Olá");
            replies.add("Oi");
        }

        if (message.matches(".*[Bb]oa noite.*")) {
            replies.add("Boa noite");
            replies.add("Olá");
            replies.add("Oi");
        }

        if (message.matches(".*[Aa]deus.*")) {
            replies.add("Adeus");
            replies.add("Tchau");
            replies.add("Boa noite");
            replies.add("Até logo");
        }

        // Same pattern as the earlier boa noite rule, so "Boa noite" gets both lists: "Boa noite",
        // "Olá", "Oi", then "Adeus", "Tchau", "Boa noite", "Até logo", with "Boa noite" appearing
        // twice.
        if (message.matches(".*[Bb]oa noite.*")) {
            replies.add("Adeus");
            replies.add("Tchau");
            replies.add("Boa noite");
            replies.add("Até logo");
        }

        if (message.matches(".*[Oo]brigad.*")) {
            replies.add("De nada");
            replies.add("Você é bem-vindo");
            replies.add("Nem um pouco");
            replies.add("Totalmente bom");
        }

        if (message.matches(".*[Oo]nde.*\\?.*")) {
            replies.add("Em casa");
            replies.add("Escritório");
            replies.add("No caminho");
        }

        if (message.matches(".*[Qq]uando.*\\?.*")) {
            replies.add("Em breve");
            replies.add("Hoje");
            replies.add("Amanhã");
        }

        if (message.matches(".*[Pp]ode.*\\?.*")) {
            replies.add("Sim, posso");
            replies.add("Não posso");
            replies.add("Desculpe, não posso");
        }

        if (message.matches(".*[Aa]trasad.*\\?.*")) {
            replies.add("Um pouco");
            replies.add("estou a caminho");
        }

        // Any "que" or "Que" followed later by a question mark fires this rule. French "Quel
        // train?" contains "Que", so it gets "tudo", "algum", "nada" here and four more from the
        // French quel rule, seven in all.
        if (message.matches(".*[Qq]ue.*\\?.*")) {
            replies.add("tudo");
            replies.add("algum");
            replies.add("nada");
        }

        // The stem "ajud" covers the noun and the verb forms, but a question mark must follow.
        if (message.matches(".*[Aa]jud.*\\?.*")) {
            replies.add("Claro");
            replies.add("Não, obrigado");
            replies.add("Sim, por favor");
        }

        if (message.matches(".*[Tt]erminou.*\\?.*")) {
            replies.add("Falta pouco");
            replies.add("Falta muito");
        }

        // Deutsch
        if (message.matches(".*[Hh]allo.*")) {
            // The German rules start here; the two rules after this let any text stand between the
            // two words of each greeting.
            replies.add("Hallo");
            replies.add("Guten Morgen");
            replies.add("Guten Abend");
        }

        // Matches "guten" with "morgen" anywhere after it, so "Guten Morgen" and "guten, schönen
        // Morgen" both fire.
        if (message.matches(".*[Gg]uten.*[Mm]orgen.*")) {
            replies.add("Hallo");
            replies.add("Guten Morgen");
        }

        if (message.matches(".*[Gg]uten.*[Aa]bend.*")) {
            replies.add("Hallo");
            replies.add("Guten Abend");
        }

        if (message.matches(".*[Tt]schüss.*")) {
            replies.add("Tschüss");
            replies.add("Auf Wiedersehen");
            replies.add("Bis morgen");
        }

        // Needs "gute" and later "nacht"; the four replies include two that the Tschüss rule also
        // gives, so a message with both words repeats them.
        if (message.matches(".*[Gg]ute.*[Nn]acht.*")) {
            replies.add("Tschüss");
            replies.add("Gute Nacht");
            replies.add("Auf Wiedersehen");
            replies.add("Bis morgen");
        }

        if (message.matches(".*[Dd]anke.*")) {
            replies.add("Bitte");
            replies.add("Bitte schön");
        }

        // The space after "wo" is required, so "Wo bist du?" matches while "Wohin?" does not.
        if (message.matches(".*[Ww]o .*\\?.*")) {
            replies.add("Zu Hause");
            replies.add("im Büro");
            replies.add("unterwegs");
        }

        if (message.matches(".*[Ww]ann.*\\?.*")) {
            replies.add("Bald");
            replies.add("Heute");
            replies.add("Morgen");
            replies.add("Eines Tages");
        }

        if (message.matches(".*[Kk]annst.*\\?.*")) {
            replies.add("Ja, ich kann");
            replies.add("Nein, ich kann nicht");
            replies.add("Entschuldigung, ich kann nicht");
        }

        // Same replies as the kannst rule, so a message using both verbs gets the three replies
        // twice.
        if (message.matches(".*[Kk]önnen.*\\?.*")) {
            replies.add("Ja, ich kann");
            replies.add("Nein, ich kann nicht");
            replies.add("Entschuldigung, ich kann nicht");
        }

        if (message.matches(".*[Ss]pät.*\\?.*")) {
            replies.add("Ein bisschen");
            replies.add("Ich bin auf dem Weg");
        }

        if (message.matches(".*[Ww]elche.*\\?.*")) {
            replies.add("alles");
            replies.add("etwas");
            replies.add("nichts");
            replies.add("irgendwas");
        }

        if (message.matches(".*[Kk]aufen.*")) {
            replies.add("Ich werde");
            replies.add("Ich kann nicht, es tut mir leid");
            replies.add("Ich habe es bereits gekauft");
        }

        if (message.matches(".*[Hh]ilfe.*\\?.*")) {
            replies.add("Natürlich");
            replies.add("Nein, danke");
            replies.add("Ja, bitte");
        }

        if (message.matches(".*[Ff]ertig.*\\?.*")) {
            replies.add("Fast fertig");
            replies.add("Noch lange nicht");
        }

        if (message.matches(".*[Vv]orbei.*\\?.*")) {
            replies.add("Fast fertig");
            replies.add("Noch lange nicht");
        }

        // A question mark must come somewhere after "hause".
        if (message.matches(".*[Hh]ause.*\\?.*")) {
            replies.add("Ich habe wenig zu tun");
            replies.add("In ein paar Minuten");
            replies.add("Ja, bis bald");
        }

        // Only the start of the label is matched, so any label beginning with that text fires the
        // rule.
        if (message.matches(".*🎤 Sprach.*")) {
            replies.add("Ich kann jetzt kein Audio hören. Text bitte");
        }

        // English
        if (message.matches("[Hh]i.*")) {
            // The English rules start here. No leading .*, so "Hi" counts only at the very start:
            // "Oh hi" does not fire it, while any message beginning with those two letters does,
            // since .* accepts whatever follows.
            replies.add("Hi");
            replies.add("Hello");
            replies.add("Good morning");
            replies.add("Good evening");
        }

        if (message.matches(".*[Hh]ello.*")) {
            replies.add("Hi");
            replies.add("Hello");
            replies.add("Good morning");
            replies.add("Good evening");
        }

        if (message.matches(".*[Mm]orning.*")) {
            replies.add("Hi");
            replies.add("Hello");
            replies.add("Good morning");
        }

        if (message.matches(".*[Ee]vening.*")) {
            replies.add("Hi");
            replies.add("Hello");
            replies.add("Good evening");
        }

        // Matched anywhere, so "Goodbye" and "Good bye" both fire it.
        if (message.matches(".*[Bb]ye.*")) {
            replies.add("Bye");
            replies.add("Good bye");
            replies.add("Good night");
            replies.add("See you");
        }

        // The stem covers "thanks", "thank you" and "Thank you".
        if (message.matches(".*[Tt]hank.*")) {
            replies.add("You are welcome");
            replies.add("Not at all");
            replies.add("All good");
        }

        if (message.matches(".*[Ww]here.*\\?.*")) {
            replies.add("At home");
            replies.add("Office");
            replies.add("On my way");
        }

        if (message.matches(".*[Ww]hen.*\\?.*")) {
            replies.add("Soon");
            replies.add("Today");
            replies.add("Tomorrow");
            replies.add("Someday");
        }

        // "Can you call me?" adds these three replies; "can" is matched anywhere, including inside
        // longer words, as long as a question mark comes later.
        if (message.matches(".*[Cc]an.*\\?.*")) {
            replies.add("Yes, I can");
            replies.add("No, I can not");
            replies.add("Sorry, I can not");
        }

        if (message.matches(".*[Ll]ate.*\\?.*")) {
            replies.add("A little");
            replies.add("I am on my way");
        }

        if (message.matches(".*[Ww]hich.*\\?.*")) {
            replies.add("Any");
            replies.add("All");
            replies.add("Some");
            replies.add("Nothing");
        }

        if (message.matches(".*[Bb]uy.*\\?.*")) {
            replies.add("I will");
            replies.add("Sorry, I can not");
            replies.add("Already bought it");
        }

        if (message.matches(".*[Hh]elp.*\\?.*")) {
            replies.add("Of course");
            replies.add("Yes, please");
            replies.add("No, thank you");
        }

        if (message.matches(".*[Ff]inish.*\\?.*")) {
            replies.add("Little to go");
            replies.add("Long to go");
        }

        // "over" followed later by a question mark, as in "Is it over?", gives the same two
        // replies as the finish rule above.
        if (message.matches(".*[Oo]ver.*\\?.*")) {
            replies.add("Little to go");
            replies.add("Long to go");
        }

        if (message.matches(".*[Hh]ome.*\\?.*")) {
            replies.add("I have little to do");
            replies.add("A few minutes");
            replies.add("Yes, see you soon");
        }

        if (message.matches(".*🎤 Voice.*")) {
            replies.add("I can't listen to audio now. Text, please");
        }

        // Shares its pattern with the Italian audio rule, so for that label this English reply
        // comes after the Italian one.
        if (message.matches(".*🎵 Audio.*")) {
            replies.add("I can't listen to audio now. Text, please");
        }

        // Français
        if (message.matches(".*[Bb]onjour.*")) {
            // The French rules start here; "Bonjour" gets three replies and "Bonsoir" two, and
            // both add "Bonsoir!".
            replies.add("Bonjour");
            replies.add("Salut");
            replies.add("Bonsoir!");
        }

        if (message.matches(".*[Bb]onsoir.*")) {
            replies.add("Salut");
            replies.add("Bonsoir!");
        }

        if (message.matches(".*[Aa]u revoir.*")) {
            replies.add("Au revoir");
            replies.add("Bonne nuit");
        }

        if (message.matches(".*[Bb]onne nuit.*")) {
            replies.add("Au revoir");
            replies.add("Bonne nuit");
        }

        if (message.matches(".*[Mm]erci.*")) {
            replies.add("Je vous en prie!");
            replies.add("Pas de problème!");
        }

        // The accented "ù" is part of the keyword, so "ou" without the accent does not fire this
        // rule.
        if (message.matches(".*[Oo]ù.*\\?.*")) {
            replies.add("À la maison");
            replies.add("Au bureau");
            replies.add("En route");
        }

        if (message.matches(".*[Ll]orsque.*\\?.*")) {
            replies.add("Bientôt");
            replies.add("Aujourd'hui");
            replies.add("Demain");
            replies.add("Un jour");
        }

        if (message.matches(".*[Pp]eux-tu.*\\?.*")) {
            replies.add("Oui, je peux");
            replies.add("Non, je ne peux pas");
            replies.add("Désolé, je ne peux pas");
        }

        if (message.matches(".*[Pp]ouvez-vous.*\\?.*")) {
            replies.add("Oui, je peux");
            replies.add("Non, je ne peux pas");
            replies.add("Désolé, je ne peux pas");
        }

        if (message.matches(".*[Rr]etard.*\\?.*")) {
            replies.add("Un peu");
            replies.add("je suis en route");
        }

        // The stem also matches "quelle" and "quels"; see the Portuguese que rule for the overlap
        // it causes.
        if (message.matches(".*[Qq]uel.*\\?.*")) {
            replies.add("tout");
            replies.add("un peu");
            replies.add("rien");
            replies.add("quoi que ce soit");
        }

        // Unlike most rules near it, this one needs no question mark.
        if (message.matches(".*[Aa]chet.*")) {
            replies.add("Je vais");
            replies.add("je ne peux pas");
            replies.add("déjà l'acheter");
        }

        if (message.matches(".*[Aa]ide.*\\?.*")) {
            replies.add("Bien sûr");
            replies.add("Non, merci");
            replies.add("Oui, s'il vous plaît");
        }

        // The accented "é" is required, so "terminee" without it does not match.
        if (message.matches(".*[Tt]erminée.*\\?.*")) {
            replies.add("Peu de choses à faire");
            replies.add("il reste longtemps");
        }

        if (message.matches(".*[Mm]aison.*\\?.*")) {
            replies.add("J'ai peu à faire");
            replies.add("Quelques minutes");
            replies.add("Oui, à bientôt");
        }

        // This label has no emoji prefix, so the plain words anywhere in the message fire the
        // rule.
        if (message.matches(".*Message vocal.*")) {
            replies.add("Je ne peux pas écouter de l'audio maintenant. Texte, s'il vous plaît");
        }

        // The list is returned even when empty: for a message that no rule matches the caller gets
        // an empty list, never null.
        return replies;
    }
}
