package com.example.epicclassmod.client;

import com.example.epicclassmod.spell.EcmSpell;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * 학습한 마법 — 페이지 스프레드: 좌페이지 1개 + 우페이지 1개, 페이지마다 마법 하나.
 * 각 페이지에 반투명 스케치 → 이름 → 가느다란 구분선 → 등급 → 설명.
 * 좌우 화살표로 스프레드 전환.
 */
public class SpellsPage {

    // region — 스프레드 기준 좌/우 페이지 "면 중심 x" (페이지좌표).
    private static final int L_CX = 262; // 좌페이지 면 중심 x
    /**
     * Right-page centre sits 336 page units right of the left one.
     */
    private static final int R_CX = 598; // 우페이지 면 중심 x
    // endregion

    // region — 스케치·텍스트·화살표 배치 (페이지좌표).
    private static final int SKETCH_CY = 322; // 스케치 중심 y
    // 스케치 박스(비율 유지해 이 크기 안에 맞춰 그림).
    // 가로 세로 동일 — 고정 박스로 중앙 정렬.
    private static final int SKETCH_BOX_W = 165;
    /**
     * Square box: a 500×500 sketch scales by 0.33 to 165×165, a 577×433 one by 165/577≈0.286 to
     * about 165×124.
     */
    private static final int SKETCH_BOX_H = 165;
    private static final float SKETCH_ALPHA = 0.5f; // 책 질감 비쳐 보이게 반투명
    // 가로로 긴 스케치(577×433). 나머지는 500×500 정사각.
    private static final Set<String> SKETCH_LANDSCAPE = Set.of(
            "dark_volley", "flame_volley", "ice_volley", "poison_volley", "multi_zoldrak", "zoldrak");
    /**
     * The id goes straight into the texture path, so every spell id must be a valid resource path
     * and have a matching png.
     */
    private static ResourceLocation sketchOf(String id) {
        return ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/spell_sketches/" + id + ".png");
    }

    /** 스케치 원본 픽셀 크기 — 비율 유지 fit 에 사용. */
    private static int[] sketchDims(String id) {
        // These sizes must match the real png sizes, because they are also passed as the texture
        // width and height when blitting; a wrong entry stretches or crops the sketch.
        return SKETCH_LANDSCAPE.contains(id) ? new int[]{577, 433} : new int[]{500, 500};
    }

    // 텍스트 세로 배치.
    private static final int NAME_Y = 412; // 이름
    private static final float NAME_SCALE = 1.3f; // 이름 한 단계 크게
    /**
     * Text rows are chained from NAME_Y, so moving the name moves the divider, tier and story
     * together: 412, 430, 440, 458.
     */
    private static final int DIV_Y = NAME_Y + 18; // 구분선
    private static final int DIV_W = 150; // 구분선 너비(면 중심 기준 대칭)
    private static final int TIER_Y = DIV_Y + 10; // 등급 뱃지(구분선 바로 아래, 본문 위)
    private static final float TIER_SCALE = 0.78f; // 이름보다 작게
    private static final int STORY_Y = TIER_Y + 18; // 본문 첫 줄
    private static final int STORY_STEP = 13;
    private static final int STORY_W = 196; // 본문 줄바꿈 폭
    private static final float STORY_SCALE = 0.72f;
    /**
     * Eleven lines at 13 units start at 458, so the last line starts at 588, below the arrow row
     * at 545; the arrows sit far out at x 120 and 710, so they do not overlap the text.
     */
    private static final int STORY_MAX_LINES = 11; // 최대 줄 수(11×13=143px), 초과분은 잘라 말줄임표

    // 좌우 페이지 넘김 화살표(스프레드 단위로 넘김).
    private static final ResourceLocation PAGE_ARROW_L =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/ui/page_arrow_l.png");
    private static final ResourceLocation PAGE_ARROW_R =
            ResourceLocation.fromNamespaceAndPath("epicclassmod", "textures/gui/ui/page_arrow_r.png");
    private static final int ARROW_SIZE = 28; // 화살표 크기
    private static final int PAGE_ARROW_Y = 545; // 화살표 y
    private static final int PAGE_ARROW_PREV_X = 120; // 이전 화살표 x
    private static final int PAGE_ARROW_NEXT_X = 710; // 다음 화살표 x

    // endregion

    // region — 색
    private static final int COLOR_NAME = 0xFF3E2C18;    // 진한 갈색
    private static final int COLOR_STORY = 0xFF6B5A42;   // 갈색
    private static final int COLOR_DIV = 0xFF8A6E40;     // 갈색(구분선)
    private static final int COLOR_HINT = 0xFF8A7355;    // 연갈색(안내 문구)
    // endregion

    // region — 상태
    /** 현재 보는 스프레드 인덱스(0부터, 스프레드마다 마법 두 개). */
    private int spreadPage = 0;
    // endregion

    // region — 스펠 메타
    private record Spell(String id, String mana, String power, String cast, String cooldown) {
        /**
         * An id with no language entry shows the raw key as its name.
         */
        String name() { return Component.m_237115_("spell.epicclassmod." + id).getString(); }
        /** guide 줄이 있으면 그것을, 없으면 description 으로 폴백. 둘 다 없으면 빈 문자열. */
        String story() {
            String g = Component.m_237115_("spell.epicclassmod." + id + ".guide").getString();
            // A missing translation comes back as the key itself, so a result still starting with
            // "spell." is treated as absent.
            if (!g.startsWith("spell.")) return g;
            String d = Component.m_237115_("spell.epicclassmod." + id + ".description").getString();
            return d.startsWith("spell.") ? "" : d;
        }
    }

    /** EcmSpell 카탈로그에서 메타 채움 — 없는 id 는 전부 "-". */
    private static Spell meta(String id) {
        EcmSpell s = EcmSpell.byId(id);
        // Unknown ids still render, with "-" for every stat and no tier badge.
        if (s == null) return new Spell(id, "-", "-", "-", "-");
        return new Spell(id, s.manaDisplay, s.damageDisplay,
                localizeStat(s.castDisplay), localizeStat(s.cooldownDisplay()));
    }

    /** 스탯 한국어 값(EcmSpell)의 고정 토큰을 언어파일 키로 치환.
     *  '5분' 같은 분 단위 값은 앞 숫자만 빼서 포매팅, 그 밖의 값은 그대로. */
    private static String localizeStat(String raw) {
        return switch (raw) {
            case "없음" -> Component.m_237115_("gui.epicclassmod.spell.stat.none").getString();
            case "차지" -> Component.m_237115_("gui.epicclassmod.spell.stat.charge").getString();
            case "유지" -> Component.m_237115_("gui.epicclassmod.spell.stat.sustain").getString();
            case "연발" -> Component.m_237115_("gui.epicclassmod.spell.stat.volley").getString();
            // Only the trailing "분" is stripped, so "5분" passes "5" as the format argument; any
            // other unmatched value is shown unchanged.
            default -> raw.endsWith("분")
                    ? Component.m_237110_("gui.epicclassmod.spell.stat.minutes", raw.substring(0, raw.length() - 1)).getString()
                    : raw;
        };
    }

    /** 외부용: 스펠 id → 로컬라이즈된 스탯 4개(마나/위력/시전/재사용 대기). */
    public static String[] displayStats(String id) {
        Spell s = meta(id);
        return new String[] { s.mana(), s.power(), s.cast(), s.cooldown() };
    }
    // endregion

    public void render(GuiGraphics g, ClassBookScreen p, float pt) {
        Font font = p.getUIFont();
        List<String> learned = com.example.epicclassmod.client.ClientSpells.known;
        int n = learned.size();
        // 배운 마법이 없어도 최소 1 스프레드.
        int spreads = Math.max(1, (n + 1) / 2);
        // The learned list can shrink between frames, so the page index is clamped every render
        // before it is used.
        if (spreadPage >= spreads) spreadPage = spreads - 1;
        if (spreadPage < 0) spreadPage = 0;
        if (n == 0) {
            String hint = Component.m_237115_("spell.epicclassmod.none_learned").getString();
            p.drawStringPxBase(g, font, hint, p.pageToScreenX(L_CX) - p.fixedWidthPx(hint, 1f, font) / 2, p.pageToScreenY(SKETCH_CY), COLOR_HINT, 1f, false);
            return;
        }
        int li = spreadPage * 2, ri = li + 1;
        // An odd count leaves the right page of the last spread empty.
        if (li < n) drawSpellPage(g, p, font, L_CX, learned.get(li));
        if (ri < n) drawSpellPage(g, p, font, R_CX, learned.get(ri));

        // 페이지 넘김 화살표(넘길 수 있는 쪽만, 호버 시 손가락 커서).
        boolean canPrev = spreadPage > 0, canNext = spreadPage < spreads - 1;
        int hov = hoveredPageArrow(p);
        if (canPrev) drawPageArrow(g, p, PAGE_ARROW_L, PAGE_ARROW_PREV_X, hov == -1);
        if (canNext) drawPageArrow(g, p, PAGE_ARROW_R, PAGE_ARROW_NEXT_X, hov == 1);
        // The hand cursor is requested only over an arrow that is actually drawn.
        if (canPrev && hov == -1 || canNext && hov == 1) p.requestHandCursor();
    }

    /** 한 페이지(cx = 면 중심 x): 스케치 → 이름 → 구분선 → 등급 뱃지 → 본문, 모두 cx 중앙 정렬. */
    private void drawSpellPage(GuiGraphics g, ClassBookScreen p, Font font, int cx, String id) {
        Spell s = meta(id);

        // 스케치 — 비율 유지해 고정 박스 안에 fit, 면 중심 x 에 정렬, 반투명.
        int[] d = sketchDims(id);
        // The smaller scale wins so that both sides fit inside the box.
        float sk = Math.min((float) SKETCH_BOX_W / d[0], (float) SKETCH_BOX_H / d[1]);
        int w = Math.round(d[0] * sk), h = Math.round(d[1] * sk);
        int px = cx - w / 2, py = SKETCH_CY - h / 2;
        RenderSystem.enableBlend();
        // The shader colour is global state and is reset to opaque right after, or later GUI
        // drawing would also come out half transparent.
        RenderSystem.setShaderColor(1f, 1f, 1f, SKETCH_ALPHA);
        g.m_280411_(sketchOf(id), p.pageToScreenX(px), p.pageToScreenY(py),
                p.pageSizeToScreenW(w), p.pageSizeToScreenH(h), 0, 0, d[0], d[1], d[0], d[1]);
        RenderSystem.setShaderColor(1f, 1f, 1f, 1f);

        // 이름 — 면 중심 정렬
        String name = s.name();
        p.drawStringPxBase(g, font, name, p.pageToScreenX(cx) - p.fixedWidthPx(name, NAME_SCALE, font) / 2, p.pageToScreenY(NAME_Y), COLOR_NAME, NAME_SCALE, false);

        // 구분선 — 면 중심(cx) 기준 ±DIV_W/2 대칭, 최소 1px 굵기.
        int dx0 = p.pageToScreenX(cx - DIV_W / 2), dx1 = p.pageToScreenX(cx + DIV_W / 2);
        int dy = p.pageToScreenY(DIV_Y);
        // At small GUI scales one page unit can round to 0 screen pixels, which would make the
        // line disappear.
        int divPx = Math.max(1, p.pageSizeToScreenH(1));
        g.m_280509_(dx0, dy, dx1, dy + divPx, COLOR_DIV);

        // 등급 뱃지 — 등급 색으로, 카탈로그에 있는 스펠만.
        EcmSpell es = EcmSpell.byId(id);
        if (es != null) {
            String tier = es.tier.display().getString();
            p.drawStringPxBase(g, font, tier, p.pageToScreenX(cx) - p.fixedWidthPx(tier, TIER_SCALE, font) / 2, p.pageToScreenY(TIER_Y), es.tier.bookColor, TIER_SCALE, false);
        }

        // 본문 — STORY_W 폭으로 줄바꿈, 최대 STORY_MAX_LINES 줄. 잘리면 마지막 줄에 말줄임표.
        String story = s.story();
        if (!story.isEmpty()) {
            List<String> lines = wrap(p, font, story, STORY_SCALE, STORY_W);
            int max = Math.min(lines.size(), STORY_MAX_LINES);
            for (int i = 0; i < max; i++) {
                String ln = lines.get(i);
                // The ellipsis goes only on the eleventh line and only when more lines were cut;
                // the line itself is not shortened to make room for it.
                if (i == STORY_MAX_LINES - 1 && lines.size() > STORY_MAX_LINES) ln += "…";
                p.drawStringPxBase(g, font, ln, p.pageToScreenX(cx) - p.fixedWidthPx(ln, STORY_SCALE, font) / 2, p.pageToScreenY(STORY_Y + i * STORY_STEP), COLOR_STORY, STORY_SCALE, false);
            }
        }
    }

    /** 공백 단위 줄바꿈 — fixedWidthPx(scale 반영)로 폭을 재 maxPagePx(페이지좌표) 안에 맞춤. */
    private List<String> wrap(ClassBookScreen p, Font font, String text, float scale, int maxPagePx) {
        // Width is compared in screen pixels, because fixedWidthPx measures in screen space.
        int maxScreen = p.pageSizeToScreenW(maxPagePx);
        List<String> out = new ArrayList<>();
        StringBuilder cur = new StringBuilder();
        for (String word : text.split(" ")) {
            String cand = cur.length() == 0 ? word : cur + " " + word;
            // A line always takes at least one word, so a single word wider than the limit
            // overflows instead of looping or dropping the word.
            if (cur.length() > 0 && p.fixedWidthPx(cand, scale, font) > maxScreen) {
                out.add(cur.toString());
                cur = new StringBuilder(word);
            } else {
                cur = new StringBuilder(cand);
            }
        }
        if (cur.length() > 0) out.add(cur.toString());
        return out;
    }

    /** 좌/우 화살표 — 호버 시 4px 크게, 중심 유지. */
    private void drawPageArrow(GuiGraphics g, ClassBookScreen p, ResourceLocation tex, int px, boolean hl) {
        int size = ARROW_SIZE + (hl ? 4 : 0);
        // Growing by 4 and shifting by 2 keeps a hovered arrow centred on the same point.
        int x = px - (size - ARROW_SIZE) / 2, y = PAGE_ARROW_Y - (size - ARROW_SIZE) / 2;
        g.m_280411_(tex, p.pageToScreenX(x), p.pageToScreenY(y), p.pageSizeToScreenW(size), p.pageSizeToScreenH(size),
                0, 0, 32, 32, 32, 32);
    }

    /** 호버 중인 화살표 방향 — -1:좌 +1:우 0:없음. */
    private int hoveredPageArrow(ClassBookScreen p) {
        int mx = p.getMouseXpx(), my = p.getMouseYpx();
        if (inArrow(p, mx, my, PAGE_ARROW_PREV_X)) return -1;
        if (inArrow(p, mx, my, PAGE_ARROW_NEXT_X)) return 1;
        return 0;
    }

    private boolean inArrow(ClassBookScreen p, int mx, int my, int px) {
        // Hit-testing always uses the unenlarged 28-unit box, even while the arrow is drawn
        // enlarged.
        return mx >= p.pageToScreenX(px) && mx < p.pageToScreenX(px + ARROW_SIZE)
                && my >= p.pageToScreenY(PAGE_ARROW_Y) && my < p.pageToScreenY(PAGE_ARROW_Y + ARROW_SIZE);
    }

    public boolean mouseClicked(ClassBookScreen p, int mx, int my) {
        int n = com.example.epicclassmod.client.ClientSpells.known.size();
        int spreads = Math.max(1, (n + 1) / 2);
        int arrow = hoveredPageArrow(p);
        // Page changes are checked against a freshly computed spread count, so a click never moves
        // past the last spread even before the next render clamps the index.
        if (arrow == -1 && spreadPage > 0) { spreadPage--; return true; }
        if (arrow == 1 && spreadPage < spreads - 1) { spreadPage++; return true; }
        return false;
    }
}
