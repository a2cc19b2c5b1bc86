"""Rewrites an unpacked AAR's values*.xml so that aapt v1 (API 29) reads what aapt2 wrote."""
import pathlib
import re
import sys

for path in pathlib.Path(sys.argv[1]).glob("values*/*.xml"):
    text = path.read_text(encoding="utf-8")
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r"<attr \1", text)
    text = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r"\1", text)

    def dedupe(match):
        seen = set()

        def keep(attr):
            name = attr.group(1)
            if name in seen:
                return ""
            seen.add(name)
            return attr.group(0)

        return re.sub(r'<attr (?:format="[^"]*" )?name="([^"]+)"[^>]*?(?:/>|>.*?</attr>)', keep, match.group(0), flags=re.S)

    text = re.sub(r"<declare-styleable.*?</declare-styleable>", dedupe, text, flags=re.S)
    path.write_text(text, encoding="utf-8")
