#!/usr/bin/env python3
"""Writes src/main/assets/tagTemplate.zip from tools/tagTemplate/.

TagTemplateStore unzips the asset into the label template folder (.../202304) the first time it
makes that folder; TemplateDirectory looks for the two built-in templates (builtinTemplateIds)
under its extra tagTemplate directory, so each entry is
tagTemplate/ID/TagTemplateID.tagTemplate, the Moshi JSON of a PrintTemplate as saveTemplate
writes it. Entries are sorted and dated 1980-01-01, so the same files give the same zip.
Run from the repository root: python3 tools/make-tag-template-zip.py
"""
import os
import zipfile

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
SOURCE = os.path.join(ROOT, "tools", "tagTemplate")
TARGET = os.path.join(ROOT, "src", "main", "assets", "tagTemplate.zip")

names = []
for folder, _, files in os.walk(SOURCE):
    for name in files:
        if name.endswith(".tagTemplate"):
            names.append(os.path.relpath(os.path.join(folder, name), os.path.dirname(SOURCE)))

with zipfile.ZipFile(TARGET, "w", zipfile.ZIP_DEFLATED) as zip_file:
    for name in sorted(names):
        entry = zipfile.ZipInfo(name.replace(os.sep, "/"), date_time=(1980, 1, 1, 0, 0, 0))
        entry.compress_type = zipfile.ZIP_DEFLATED
        entry.external_attr = 0o644 << 16
        with open(os.path.join(os.path.dirname(SOURCE), name), "rb") as source:
            zip_file.writestr(entry, source.read())
print(TARGET, len(names), "templates")
